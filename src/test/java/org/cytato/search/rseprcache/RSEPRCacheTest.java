/*
 * Unit tests that drive RSEPRCache through its public calls and through reclaim notifications sent
 * on the in-process notifier, plus checks of ParsingUtils. The epr helper builds WS-Addressing
 * EPRs that differ only in their resource key and in the whitespace between elements, so tests can
 * show that spacing does not change which EPR is meant. The publish helper wraps EPR strings as
 * reclaimedEpr children of a named element and sends them on the ReclaimingRSEprs topic. The
 * notifier is one per JVM, so caches built by earlier tests still receive later messages.
 */
package org.cytato.search.rseprcache;

import static org.junit.Assert.*;

import javax.xml.namespace.QName;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.informationsystem.notifier.ISNotifier;
import org.cytato.common.core.informationsystem.notifier.LocalISNotifier;
import org.cytato.common.core.scope.CYTATOScope;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RSEPRCacheTest {

	private static final String RS = "http://cytato.org/namespaces/searchservice/ResultSetService";

	private static final CYTATOServiceContext context = new CYTATOServiceContext() {
		public CYTATOScope getScope() {
			return CYTATOScope.getScope("/test");
		}
	};

	/**
	 * The space string goes after the root's start tag and after the Address element; resource
	 * becomes the ResourceKey text.
	 */
	private static String epr(String resource, String space) {
		return "<wsa:EndpointReference xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\">" + space
				+ "<wsa:Address>http://localhost:8080/wsrf/services/ResultSet</wsa:Address>" + space
				+ "<wsa:ReferenceProperties><rs:ResourceKey xmlns:rs=\"" + RS + "\">" + resource
				+ "</rs:ResourceKey></wsa:ReferenceProperties></wsa:EndpointReference>";
	}

	private static void publish(String name, String... eprs) throws Exception {
		// Parsing a throwaway document only provides an owner Document for createElementNS; the x
		// root is never sent.
		Document doc = ParsingUtils.parseXMLFileToDOM("<x/>");
		Element message = doc.createElementNS(RS, name);
		for (String epr : eprs) {
			// appendChild returns the new child, so the EPR string becomes its text content and
			// travels escaped, not as child elements.
			message.appendChild(doc.createElementNS(RS, "reclaimedEpr")).setTextContent(epr);
		}
		((LocalISNotifier) GHNContext.getImplementation(ISNotifier.class)).publish(new QName(RS, "ReclaimingRSEprs"),
				message);
	}

	@Test
	public void createNeedsAScope() throws Exception {
		// Covers both constructor forms; a null context or a null scope must make construction
		// throw.
		assertEquals(0, new RSEPRCache(context, CYTATOScope.getScope("/test")).size());
		try {
			new RSEPRCache((CYTATOServiceContext) null);
			fail("created without a context");
		} catch (Exception expected) {
		}
		try {
			new RSEPRCache(context, (CYTATOScope) null);
			fail("created without a scope");
		} catch (Exception expected) {
		}
	}

	@Test
	public void addGetAndSize() throws Exception {
		RSEPRCache cache = new RSEPRCache(context);
		cache.add("a", epr("1", "\n  "));
		assertEquals(epr("1", "\n  "), cache.get("a"));
		assertEquals(1, cache.size());
		assertNull(cache.get("unknown"));
		try {
			// An unparseable EPR surfaces as a NullPointerException and leaves the cache
			// unchanged: size stays 1 and the key stays absent.
			cache.add("bad", "<not-closed>");
			fail("added an unparseable EPR");
		} catch (NullPointerException expected) {
		}
		assertEquals(1, cache.size());
		assertNull(cache.get("bad"));
	}

	@Test
	public void entryPastItsTtlReadsAsNull() throws Exception {
		// The 2.1 second sleep must outlast the lifetime these constructor arguments give, so get
		// then reads null.
		RSEPRCache cache = new RSEPRCache(context, 1, 0, 10);
		cache.add("a", epr("1", ""));
		Thread.sleep(2100);
		assertNull(cache.get("a"));
	}

	@Test
	public void reclaimEvictsEveryKeyUnderTheNamedEprOnly() throws Exception {
		RSEPRCache cache = new RSEPRCache(context);
		cache.add("a", epr("r1", ""));
		cache.add("b", epr("r1", "\n"));
		cache.add("c", epr("r2", ""));
		// A message with another element name evicts nothing, even on the right topic with a
		// matching EPR.
		publish("OtherMessage", epr("r1", ""));
		assertEquals(3, cache.size());
		// The reclaimed EPR differs from both stored r1 EPRs only in whitespace, yet a and b both
		// go while c, under r2, stays.
		publish("ReclaimNotificationMessage", epr("r1", " "));
		assertNull(cache.get("a"));
		assertNull(cache.get("b"));
		assertEquals(epr("r2", ""), cache.get("c"));
		assertEquals(1, cache.size());
	}

	@Test
	public void reclaimSkipsAnUnparseableEprAndEvictsTheRest() throws Exception {
		RSEPRCache cache = new RSEPRCache(context);
		cache.add("a", epr("s1", ""));
		cache.add("c", epr("s2", ""));
		// The unparseable middle entry must not stop the loop: the EPRs before and after it are
		// still evicted.
		publish("ReclaimNotificationMessage", epr("s1", ""), "<not-closed>", epr("s2", ""));
		assertNull(cache.get("a"));
		assertNull(cache.get("c"));
	}

	@Test
	public void parsingUtils() throws Exception {
		String xml = "<a xmlns=\"urn:x\"><b c=\"1\">t</b></a>";
		// Serializing the parsed tree gives the same string back, namespace declaration and
		// attribute included.
		assertEquals(xml, ParsingUtils.createStringFromDomTree(ParsingUtils.parseXMLFileToDOM(xml)));
		assertEquals("ab", ParsingUtils.removeSpaces(" a b\n"));
		// Whitespace between elements does not change the deserialized EPR, the same property the
		// reclaim test relies on; unparseable input gives null instead of throwing.
		assertEquals(ParsingUtils.deserializeEPR(epr("1", "")).toString(),
				ParsingUtils.deserializeEPR(epr("1", "\n ")).toString());
		assertNull(ParsingUtils.deserializeEPR("<not-closed>"));
	}
}

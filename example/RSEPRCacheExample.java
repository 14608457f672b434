// Does a hosting service's part: caches the EPRs in the files named on the command line, reads
// them back, then publishes a reclaim of the first file's EPR through the in-process notifier.
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.informationsystem.notifier.ISNotifier;
import org.cytato.common.core.informationsystem.notifier.LocalISNotifier;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.search.rseprcache.RSEPRCache;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RSEPRCacheExample {

	/**
	 * Namespace shared by the message element, its reclaimedEpr child and the ReclaimingRSEprs
	 * topic below.
	 */
	private static final String RS = "http://cytato.org/namespaces/searchservice/ResultSetService";

	public static void main(String[] args) throws Exception {
		// The cache requires a service context for its scope; an anonymous subclass supplies a
		// fixed scope.
		RSEPRCache cache = new RSEPRCache(new CYTATOServiceContext() {
			public CYTATOScope getScope() {
				return CYTATOScope.getScope("/cytato/example");
			}
		});
		for (String path : args) {
			try {
				// Each file's whole text, decoded as UTF-8, is stored under its path; a file that
				// cannot be read or parsed is reported and skipped, and the loop goes on.
				cache.add(path, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
				System.out.println("added " + path);
			} catch (Exception e) {
				System.out.println("could not add " + path + ": " + e);
			}
		}
		print(cache, args);

		// Needs at least one argument, since args[0] is read below. The first file is read again
		// and its raw XML set as the text of a single reclaimedEpr child.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element message = doc.createElementNS(RS, "ReclaimNotificationMessage");
		Element epr = doc.createElementNS(RS, "reclaimedEpr");
		epr.setTextContent(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		message.appendChild(epr);
		System.out.println("reclaiming the EPR of " + args[0]);
		((LocalISNotifier) GHNContext.getImplementation(ISNotifier.class)).publish(new QName(RS, "ReclaimingRSEprs"),
				message);
		// Printed again for comparison; keys whose EPR matches the reclaimed one, even with
		// different spacing, should now read null.
		print(cache, args);
	}

	/**
	 * Prints the size, then each key's value; a key never added, evicted or expired prints as
	 * null.
	 */
	private static void print(RSEPRCache cache, String[] keys) {
		System.out.println("size: " + cache.size());
		for (String key : keys) {
			System.out.println("get(" + key + "): " + cache.get(key));
		}
	}
}

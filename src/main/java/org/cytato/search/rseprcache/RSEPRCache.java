package org.cytato.search.rseprcache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.ObjectExistsException;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.informationsystem.notifier.ISNotifier;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;
import org.cytato.common.core.utils.logging.CYTATOLog;

/**
 * Cache for storing ResultSet EPRs
 * When a ResultSet EPR is removed from a ResultSet and the corresponding Notification is received,
 * all cache elements referencing to this particular ResultSet EPR get removed 
 */
public class RSEPRCache {

	private NotificationConsumer consumer;
	private CYTATOScope scope;
	private CYTATOSecurityManager sman;
	// get the cache manager with the config file we define
	private static CacheManager manager = CacheManager
			.create(RSEPRCache.class.getResource("/etc/config/ehcache1.xml"));
	// The Cache storing key-rseprs mappings
	private Cache cache;
	// a map to store rseprs as keys and cache keys including rseprs as values.
	// Used to get from RS EPR to cache element (remember cache is used to hold
	// the ResultSet EPRs). When a ResultSet is removed server side
	// a notification is broadcasted and when we receive it we are told about
	// cache keys that have to be removed. When this is done having these keys
	// we can immediately remove them (without the need to search the entire
	// cache for values that match the removed ResultSet EPRs)
	private HashMap<String, ArrayList<Object>> eprkeys;

	private static CYTATOLog logger = new CYTATOLog(RSEPRCache.class);

	/**
	 * Topic the ResultSet service publishes reclaimed EPRs on; NotificationConsumer acts only on
	 * ReclaimNotificationMessage payloads.
	 */
	private static final String topicNS = "http://cytato.org/namespaces/searchservice/ResultSetService";
	private static final String topicName = "ReclaimingRSEprs";

	private long ttl;
	private long tti;
	private int maxElementsInMemory;
	private boolean overflowToDisk;

	/**
	 * Creates a Cache instance with custom CYTATOSecurityManager and CYTATOScope
	 * instances and default properties
	 * 
	 * @param sman
	 * @param scope
	 * @throws Exception
	 */
	public RSEPRCache(CYTATOSecurityManager sman, CYTATOScope scope)
			throws Exception {
		this.scope = scope;
		this.sman = sman;
		// Missing keys in the file make loadProperties throw NumberFormatException rather than
		// return false.
		if (!loadProperties("/etc/config/default.properties")) {
			throw new Exception(
					"could not load QueryCache properties. "
							+ "Make sure there is a /etc/config/default.properties file inside the Querycache jar file");
		}
		newCache();
	}

	/**
	 * Creates a Cache instance with a CYTATOSecurityManager and default
	 * properties
	 * 
	 * @param sman
	 * @throws Exception
	 */
	public RSEPRCache(CYTATOServiceContext sman) throws Exception {
		this.sman = sman;
		// A null context leaves scope null and newCache then throws, so a null argument always
		// ends in an exception.
		if (sman == null) {
			this.scope = null;
		} else {
			this.scope = sman.getScope();
		}

		if (!loadProperties("/etc/config/default.properties")) {
			throw new Exception(
					"could not load QueryCache properties. "
							+ "Make sure there is a /etc/config/default.properties file inside the Querycache jar file");
		}
		newCache();
	}

	/**
	 * Creates a Cache instance with specified properties and a given
	 * CYTATOSecurityManager
	 * 
	 * @param sman
	 * @param ttl
	 * @param tti
	 * @param maxElementsInMemory
	 * @throws Exception
	 */
	public RSEPRCache(CYTATOServiceContext sman, long ttl, long tti,
			int maxElementsInMemory) throws Exception {
		this.sman = sman;
		if (sman == null) {
			this.scope = null;
		} else {
			this.scope = sman.getScope();
		}

		this.ttl = ttl;
		this.tti = tti;
		this.maxElementsInMemory = maxElementsInMemory;
		// This constructor never overflows to disk.
		this.overflowToDisk = false;
		newCache();
	}

	private void newCache() throws Exception {
		if (scope == null) {
			throw new Exception(
					"There is no scope passed for the creation "
							+ "of the new cache instance");
		}
		// Named after the identity hash code. If another cache already has that name, addCache
		// throws ObjectExistsException and this instance shares the existing cache.
		String cacheName = String.valueOf(this.hashCode());
		// Arguments: name, max in-memory elements, overflow to disk, not eternal, ttl and tti in
		// seconds, not disk persistent, disk expiry thread every 150 seconds.
		Cache cache = new Cache(cacheName, this.maxElementsInMemory,
				this.overflowToDisk, false, this.ttl, this.tti, false, 150L);
		try {
			manager.addCache(cache);
		} catch (ObjectExistsException e) {
			logger.info("Cache: " + cacheName + " already defined");
		}
		this.cache = manager.getCache(cacheName);
		this.eprkeys = new HashMap<String, ArrayList<Object>>();
		// The consumer gets these same cache and map objects, so its removals are seen by get()
		// and add().
		this.consumer = new NotificationConsumer(this.cache, this.eprkeys);
		try {

			ISNotifier notifier = (ISNotifier) GHNContext
					.getImplementation(ISNotifier.class);
			QName topic = new QName(topicNS, topicName);
			List<ISNotifier.CYTATONotificationTopic> topics = new ArrayList<ISNotifier.CYTATONotificationTopic>();
			ISNotifier.CYTATONotificationTopic httpTopic = new ISNotifier.CYTATONotificationTopic(topic);
			httpTopic.setUseRenotifier(true);
			topics.add(httpTopic);
			notifier.registerToISNotification(consumer, topics, sman,
					new CYTATOScope[] { scope });
		} catch (Exception e) {
			logger.error(
					"Could not register to topic for removing ResultSet eprs!!! RS EPR Cache won't be refreshed automatically",
					e);
		}
	}

	/**
	 * The raw string is cached as given; its normalised form is the index key. An unparseable EPR
	 * throws NullPointerException before anything is stored.
	 */
	public void add(Object key, String rsepr) throws Exception {
		String epr = ParsingUtils.deserializeEPR(rsepr).toString();
		synchronized (cache) {
			cache.put(new Element(key, rsepr));
			if (eprkeys.containsKey(epr)) {
				ArrayList<Object> keys = eprkeys.get(epr);
				// Keeps a key listed once per EPR when the same pair is added again.
				if (!keys.contains(key)) {
					keys.add(key);
					eprkeys.put(epr, keys);
				}
			} else {
				ArrayList<Object> keys = new ArrayList<Object>();
				keys.add(key);
				eprkeys.put(epr, keys);
			}
		}
	}

	/**
	 * Returns null when the key is absent or its entry has expired.
	 */
	public String get(Object key) {
		synchronized (cache) {
			Element e = cache.get(key);
			if (e != null) {
				return (String) e.getObjectValue();
			}
		}
		return null;
	}

	public int size() {
		return this.cache.getSize();
	}

	/**
	 * Returns false only when the file is missing or unreadable; a missing overflowToDisk key
	 * reads as false.
	 */
	private boolean loadProperties(String filePath) {
		InputStream file = null;
		Properties prop = null;
		try {
			prop = new Properties();
			file = RSEPRCache.class.getResourceAsStream(filePath);
			if (file == null) {
				throw new FileNotFoundException(filePath);
			}
			prop.load(file);
		} catch (FileNotFoundException e) {
			logger.error(" *** File not found *** " + filePath);
			return false;
		} catch (IOException e) {
			logger.error(" *** Properties not loaded *** " + filePath);
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
		this.maxElementsInMemory = Integer.parseInt(prop
				.getProperty("maxElementsInMemory"));
		this.tti = Long
				.parseLong(prop.getProperty("timeToIdleSeconds"));
		this.ttl = Long
				.parseLong(prop.getProperty("timeToLiveSeconds"));
		this.overflowToDisk = Boolean.parseBoolean(prop.getProperty("overflowToDisk"));
		return true;
	}
}

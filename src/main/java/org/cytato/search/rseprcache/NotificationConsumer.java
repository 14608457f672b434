package org.cytato.search.rseprcache;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.ehcache.Cache;

import org.cytato.common.core.informationsystem.notifier.ISNotifier;
import org.cytato.common.core.utils.logging.CYTATOLog;
import org.cytato.common.searchservice.resultsetservice.stubs.ReclaimNotificationMessageType;
import org.globus.wsrf.encoding.ObjectDeserializer;
import org.w3c.dom.Element;

/**
 * Evicts every cached entry whose stored EPR names a ResultSet reported as reclaimed. The cache
 * and eprkeys objects are the ones RSEPRCache uses, so both are changed only while holding the
 * cache monitor.
 */
class NotificationConsumer extends ISNotifier.BaseNotificationConsumer {

	private Cache cache = null;
	private HashMap<String, ArrayList<Object>> eprkeys;

	private static CYTATOLog logger = new CYTATOLog(NotificationConsumer.class);

	NotificationConsumer(Cache cache,
			HashMap<String, ArrayList<Object>> eprkeys) {
		this.cache = cache;
		this.eprkeys = eprkeys;
	}

	protected void onNotificationReceived(ISNotifier.NotificationEvent event) {
		try {
			ISNotifier.NotificationMessage notification = (ISNotifier.NotificationMessage) event
					.getPayload();
			Element messageObject = (Element) notification.getMessageObject();
			logger.info("Received notification with message's local name: "
					+ messageObject.getLocalName());
			if (messageObject.getLocalName().equals(
					"ReclaimNotificationMessage")) {
				logger.info("Notification for removing eprs");
				ReclaimNotificationMessageType message = (ReclaimNotificationMessageType) ObjectDeserializer
						.toObject(
								messageObject,
								ReclaimNotificationMessageType.class);
				String[] eprs = message.getReclaimedEpr();
				// Same lock as RSEPRCache.add, so a reclaim cannot fall between an entry's put and
				// its indexing in eprkeys.
				synchronized (cache) {
					for (int i = 0; i < eprs.length; i++) {
						// Normalised exactly as add() does, deserialise then toString, so the
						// string matches the eprkeys keys. An unparseable EPR becomes "null", which
						// no key is, so it is skipped and the rest are still handled.
						eprs[i] = String.valueOf(ParsingUtils.deserializeEPR(eprs[i]));
						// get the keys referencing to cache elements that
						// contain ResultSet EPRs referencing to this ResultSet
						// that has now being removed server side
						ArrayList<Object> keys = eprkeys.remove(eprs[i]);
						logger.info("Reclaimed Epr " + (i + 1) + " is "
								+ eprs[i]);
						// Null when nothing was cached for this EPR or an earlier notification
						// already cleared it.
						if (keys != null) {
							logger.info("Found " + keys.size()
									+ " Keys cached for this epr");
							for (int k = 0; k < keys.size(); k++) {
								// remove the corresponding cache elements for
								// each of the above keys
								logger.info("Key " + k + " is " + keys.get(k));
								// False when ehcache has already expired or evicted the entry;
								// nothing else depends on it.
								boolean removed = cache.remove(keys.get(k));
								logger.info("cache.remove() returned " + removed);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(
					"Error while receiving delta file addition notification.",
					e);
		}
	}
}

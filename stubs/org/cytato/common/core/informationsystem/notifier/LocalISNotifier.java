// Plain in-process stand-in for the information system's notification broker (a server, not
// rebuilt): records consumers by topic and delivers each published message to them.
package org.cytato.common.core.informationsystem.notifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;
import org.w3c.dom.Element;

public class LocalISNotifier implements ISNotifier {

	private final Map<QName, List<BaseNotificationConsumer>> consumers = new HashMap<QName, List<BaseNotificationConsumer>>();

	public synchronized void registerToISNotification(BaseNotificationConsumer consumer,
			List<CYTATONotificationTopic> topics, CYTATOSecurityManager manager, CYTATOScope[] scopes) {
		for (CYTATONotificationTopic topic : topics) {
			consumers.computeIfAbsent(topic.getName(), name -> new ArrayList<BaseNotificationConsumer>()).add(consumer);
		}
	}

	/** The publishing side: delivers the message to every consumer registered for the topic. */
	public void publish(QName topic, Element message) {
		List<BaseNotificationConsumer> targets;
		synchronized (this) {
			targets = new ArrayList<BaseNotificationConsumer>(consumers.getOrDefault(topic, List.of()));
		}
		for (BaseNotificationConsumer consumer : targets) {
			consumer.onNotificationReceived(new NotificationEvent(new NotificationMessage(message)));
		}
	}
}

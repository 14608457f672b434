// Stand-in for the framework's information-system notifier interface (the maker's, served by no
// registry), with the nested types the library uses. LocalISNotifier implements it in process.
package org.cytato.common.core.informationsystem.notifier;

import java.util.List;

import javax.xml.namespace.QName;

import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;

public interface ISNotifier {

	void registerToISNotification(BaseNotificationConsumer consumer, List<CYTATONotificationTopic> topics,
			CYTATOSecurityManager manager, CYTATOScope[] scopes) throws Exception;

	abstract class BaseNotificationConsumer {
		protected abstract void onNotificationReceived(NotificationEvent event);
	}

	class NotificationEvent {
		private final Object payload;

		public NotificationEvent(Object payload) {
			this.payload = payload;
		}

		public Object getPayload() {
			return payload;
		}
	}

	class NotificationMessage {
		private final Object messageObject;

		public NotificationMessage(Object messageObject) {
			this.messageObject = messageObject;
		}

		public Object getMessageObject() {
			return messageObject;
		}
	}

	class CYTATONotificationTopic {
		private final QName name;

		public CYTATONotificationTopic(QName name) {
			this.name = name;
		}

		public QName getName() {
			return name;
		}

		// The broker's renotifier does not exist in process; the flag changes nothing here.
		public void setUseRenotifier(boolean useRenotifier) {
		}
	}
}

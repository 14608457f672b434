// Stand-in for the framework's node context (the maker's, served by no registry): hands out the
// in-process ISNotifier, one instance for the whole JVM.
package org.cytato.common.core.contexts;

import org.cytato.common.core.informationsystem.notifier.ISNotifier;
import org.cytato.common.core.informationsystem.notifier.LocalISNotifier;

public class GHNContext {

	private static final LocalISNotifier notifier = new LocalISNotifier();

	public static Object getImplementation(Class<?> type) {
		if (type == ISNotifier.class) {
			return notifier;
		}
		throw new IllegalArgumentException("No implementation of " + type.getName());
	}
}

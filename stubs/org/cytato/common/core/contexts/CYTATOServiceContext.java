// Stand-in for the framework's service context (the maker's, served by no registry): the hosting
// service supplies it, and its scope.
package org.cytato.common.core.contexts;

import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;

public abstract class CYTATOServiceContext implements CYTATOSecurityManager {

	public abstract CYTATOScope getScope();
}

// Stand-in for the framework's security manager type (the maker's, served by no registry); the
// library only stores and hands it on.
package org.cytato.common.core.security;

public interface CYTATOSecurityManager {
}

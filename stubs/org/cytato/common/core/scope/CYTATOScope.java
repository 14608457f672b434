// Stand-in for the framework's scope (the maker's, served by no registry): a named scope.
package org.cytato.common.core.scope;

public class CYTATOScope {

	private final String name;

	private CYTATOScope(String name) {
		this.name = name;
	}

	public static CYTATOScope getScope(String name) {
		return new CYTATOScope(name);
	}
}

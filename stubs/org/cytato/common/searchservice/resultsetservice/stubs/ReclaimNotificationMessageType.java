// Stand-in for the ResultSet service's notification bean (the maker's, served by no registry):
// the reclaimed EPRs of a ReclaimNotificationMessage, each as the text of a reclaimedEpr child.
package org.cytato.common.searchservice.resultsetservice.stubs;

import javax.xml.namespace.QName;

public class ReclaimNotificationMessageType {

	public static final QName TYPE = new QName(
			"http://cytato.org/namespaces/searchservice/ResultSetService", "ReclaimNotificationMessageType");

	private String[] reclaimedEpr;

	public String[] getReclaimedEpr() {
		return reclaimedEpr;
	}

	public void setReclaimedEpr(String[] reclaimedEpr) {
		this.reclaimedEpr = reclaimedEpr;
	}

	// Axis fills a repeated element one index at a time.
	public void setReclaimedEpr(int i, String epr) {
		reclaimedEpr[i] = epr;
	}
}

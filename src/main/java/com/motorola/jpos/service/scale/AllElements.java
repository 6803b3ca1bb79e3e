package com.motorola.jpos.service.scale;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Tree walker filter that accepts element nodes and skips all others.
 */
class AllElements implements NodeFilter {
	/**
	 * Returning FILTER_SKIP rather than FILTER_REJECT lets the walker still descend into a skipped
	 * node's children, so elements nested under text or other nodes are still reached.
	 */
	@Override
	public short acceptNode(Node n) {
		
		if (n.getNodeType() == Node.ELEMENT_NODE) {
			return NodeFilter.FILTER_ACCEPT;
		}
		
		return NodeFilter.FILTER_SKIP;
	}	
}

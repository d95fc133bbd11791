/*
 * Stores the accepter that a concrete propeller passes its matched expressions to; setAccepter
 * must be called before any event or polling round needs it.
 */
package com.callaria.live.datapool.listener.impl;

import com.callaria.live.datapool.listener.IAccepter;
import com.callaria.live.datapool.listener.IPropeller;

public abstract class AbstractPropeller implements IPropeller {
	IAccepter accepter;

	public void setAccepter(IAccepter accepter) {
		this.accepter = accepter;
	}

}

/*
 * Registers an anonymous IOperationRpc with the OperationRpcManager singleton and calls it by id
 * through OperationRpcFacade, as a client would. The stub answers with its fixed result and the
 * node parameter joined by a colon. Registering a second operation under the same id returns false
 * and keeps the first one in place. An unknown id makes doOperate throw IllegalArgumentException.
 */
package com.callaria.live.expand.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.callaria.live.expand.IOperationRpc;
import com.callaria.live.expand.OperationRpcManager;

/**
 * An extension's operation, registered with the manager, called as the client calls it.
 */
public class OperationRpcFacadeTest {

	private static IOperationRpc operation(final String id, final Object result) {
		return new IOperationRpc() {
			public String getId() {
				return id;
			}

			public Object operate(Map<String, Object> params) {
				return result + ":" + params.get("node");
			}
		};
	}

	@Test
	public void registeredOperationAnswersAndUnknownIdIsRefused() {
		OperationRpcManager.getInstance().register(operation("ping", "pong"));
		assertFalse(OperationRpcManager.getInstance().register(operation("ping", "other")));
		OperationRpcFacade facade = new OperationRpcFacade();
		assertEquals("pong:n1", facade.doOperate("ping", Collections.<String, Object> singletonMap("node", "n1")));
		try {
			facade.doOperate("nothing", null);
			fail("an unknown operation was answered");
		} catch (IllegalArgumentException expected) {
		}
	}
}

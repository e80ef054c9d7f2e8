package com.sydalor.portalapi;

/**
 * Backend session lookup from id and configured URL; Portal creates implementations through a
 * no-argument constructor.
 */
public interface PortalAPIType {
	public PortalSession getSession(String sessionID, String url);
}

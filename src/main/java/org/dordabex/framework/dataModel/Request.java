package org.dordabex.framework.dataModel;

/**
 * a base class for Request Objects.
 */
public class Request {
}

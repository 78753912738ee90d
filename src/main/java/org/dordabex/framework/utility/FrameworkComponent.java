/*
 * Contract for components that are set up by receiving the Framework instance.
 */
package org.dordabex.framework.utility;

public interface FrameworkComponent 
{
    public void initialize(Framework framework);
}

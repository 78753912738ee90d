// Stand-in for JHOVE (edu.harvard.hul.ois.jhove) with the API this project calls: the project only
// passes a null Module to JhoveBase.dispatch, which then picks the format itself.
package edu.harvard.hul.ois.jhove;

/**
 * In JHOVE, Module is an interface; here it is an empty class.
 */
public class Module
{
}

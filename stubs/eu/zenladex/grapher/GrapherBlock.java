/* Stand-in of the ZenlaDex host: the project's plotting block, which this plug-in only needs to be there. */
package eu.zenladex.grapher;

public class GrapherBlock {
}

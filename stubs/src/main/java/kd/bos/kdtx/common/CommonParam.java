/* Stand-in of the host platform: the parameters handed to a distributed-transaction service. */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}

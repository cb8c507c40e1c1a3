// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}

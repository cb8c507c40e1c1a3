// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.util;

/** The string helpers the project calls are those of commons-lang. */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}

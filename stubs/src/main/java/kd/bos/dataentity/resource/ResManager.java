/* Stand-in of the host platform: texts come in one language, so a text is returned as it is. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}

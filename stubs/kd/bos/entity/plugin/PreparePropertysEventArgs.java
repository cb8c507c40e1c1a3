// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The stand-in loads whole objects, so the field keys are only collected. */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}

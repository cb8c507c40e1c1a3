// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}

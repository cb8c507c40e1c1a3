// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}

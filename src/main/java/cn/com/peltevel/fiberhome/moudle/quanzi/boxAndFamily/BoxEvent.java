/*
 * Holds event payloads for box edits: EditBoxEvent carries a list position, plus a nickname when
 * built with two arguments.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

public class BoxEvent {
    public static class EditBoxEvent {
        public String nickName;
        public int position;

        public EditBoxEvent(int position, String nickName) {
            this.nickName = nickName;
            this.position = position;
        }

        public EditBoxEvent(int position) {
            this.position = position;

        }
    }
}

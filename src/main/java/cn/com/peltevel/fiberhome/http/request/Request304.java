/*
 * Carries a list of ProgramData entries, each an int id with its refuelCount. The constructor
 * fixes the final msgId to APP304.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class Request304 extends Request {
    public final String msgId;
    public List<ProgramData> programData;

    public Request304() {
        msgId = "APP304";
    }

    /**
     * The only constructor takes both values, so each entry is built with its id and refuelCount
     * together.
     */
    public static class ProgramData {
        public int id;
        public int refuelCount;

        public ProgramData(int id, int refuelCount) {
            this.id = id;
            this.refuelCount = refuelCount;
        }
    }



}

/*
 * Holds one row of a party ranking: an integer rank plus the name, party and member percentages,
 * member count and active share, all kept as strings. The fields are public and also wrapped by
 * plain getters and setters, so both access paths read and write the same value. The class is
 * Serializable, and every field is an int or a String.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.bean;

import java.io.Serializable;

public class PartyRankingBean implements Serializable {
    public int ranking;
    public String partyName;
    /**
     * Percent and count values are strings here, so any formatting such as a percent sign depends
     * on what the caller stores.
     */
    public String partyPercent;
    public String memPercent;
    public String memCount;
    public String activePercent;

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyPercent() {
        return partyPercent;
    }

    public void setPartyPercent(String partyPercent) {
        this.partyPercent = partyPercent;
    }

    public String getMemPercent() {
        return memPercent;
    }

    public void setMemPercent(String memPercent) {
        this.memPercent = memPercent;
    }

    public String getMemCount() {
        return memCount;
    }

    public void setMemCount(String memCount) {
        this.memCount = memCount;
    }

    public String getActivePercent() {
        return activePercent;
    }

    public void setActivePercent(String activePercent) {
        this.activePercent = activePercent;
    }
}

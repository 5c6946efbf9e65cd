/*
 * One leaderboard row holding rank, score, name, user id and avatar; equality and hashing depend
 * on the user id alone.
 */
package cn.com.peltevel.fiberhome.http.response;

public class UserRankInfo {
    public int rank;
    public String score;
    public String name;
    public String userid;
    public String txpic;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTxpic() {
        return txpic;
    }

    public void setTxpic(String txpic) {
        this.txpic = txpic;
    }

    public UserRankInfo() {
        super();
    }

    /**
     * Leaves txpic null; set it separately if the row needs an avatar.
     */
    public UserRankInfo(int rank, String score, String name, String userid) {
        super();
        this.rank = rank;
        this.score = score;
        this.name = name;
        this.userid = userid;
    }

    @Override
    public boolean equals(Object o) {
        // The conditional yields false for null or for any object that is not a UserRankInfo, so
        // only a same-type argument reaches the cast.
        if (null != o?o instanceof UserRankInfo:false) {
            UserRankInfo userRankInfo = (UserRankInfo) o;
            // Equal only when the other row's userid is non-null and equals this userid. Rank,
            // score and name are ignored, so two rows for the same user match in collections.
            if (userRankInfo !=null&&userRankInfo.userid != null&&userRankInfo.userid != null&&(userRankInfo.userid.equals(this.userid))&&(userRankInfo.userid.equals(this.userid))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing userid alone, using 0 for a null id so hashing never throws.
        return userid != null ? userid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserRankInfo [rank=" + rank + ", score=" + score + ", name=" + name + ", userid=" + userid + "]";
    }
}

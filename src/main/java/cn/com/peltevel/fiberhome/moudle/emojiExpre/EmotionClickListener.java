package cn.com.peltevel.fiberhome.moudle.emojiExpre;

/**
 * Tap on a cell of the emotion panel: the cell's data (null on an empty cell), its action type
 * (EmotionUtil.EMOTICON_CLICK_*) and whether the cell is the delete key.
 */
public interface EmotionClickListener {
    void onEmotionClick(Object o, int actionType, boolean isDelBtn);
}

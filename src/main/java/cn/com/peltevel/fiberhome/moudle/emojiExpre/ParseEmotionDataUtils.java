/*
 * Loads the user's collected emoji from the collector file, where each line holds one JSON object,
 * and wraps them in a page set. parseEmotionCollectorPageSetEntity calls parseEmotionsInCollector
 * and feeds the resulting list into an EmotionPageSetEntity builder along with the page grid size.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 解析收藏表情数据
 */
public class ParseEmotionDataUtils {

    /**
     * 构建收藏表情页的数据集合，每页2行4列
     */
    public static EmotionPageSetEntity<EmotionEntity> parseEmotionCollectorPageSetEntity(Context context) {
        EmotionPageSetEntity.Builder<EmotionEntity> emoticonPageSetEntity = new EmotionPageSetEntity.Builder<>();
        emoticonPageSetEntity.setEmoticonList(parseEmotionsInCollector(context));
        emoticonPageSetEntity.setLine(2)
                .setRow(4);

        return new EmotionPageSetEntity<>(emoticonPageSetEntity);
    }

    /**
     * 从收藏文件中逐行读取JSON数据并解析成表情
     *
     * @param context 获取收藏表情
     * @return List<EmotionEntity>
     */
    public static List<EmotionEntity> parseEmotionsInCollector(Context context) {
        List<EmotionEntity> emoticonList = new ArrayList<>();
        // try-with-resources closes both readers even when reading or parsing throws part-way.
        try (FileReader reader = new FileReader(EmotionUtil.getEmotionColletorFileName(context));
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                // Blank lines, such as a trailing newline, are skipped before parsing.
                if (TextUtils.isEmpty(tmp)) continue;
                EmotionEntity emotionEntity = GsonUtils.fromJson(tmp, EmotionEntity.class);
                // A null parse result is dropped rather than added, so the list holds only
                // non-null entries.
                if (emotionEntity != null) {
                    emoticonList.add(emotionEntity);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing file or read error only prints the trace. The caller then gets an empty list,
        // or the entries parsed before the error.
        return emoticonList;
    }
}

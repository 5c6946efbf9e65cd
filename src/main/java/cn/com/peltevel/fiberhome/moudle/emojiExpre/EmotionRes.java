/*
 * Builds the lists of sticker emotions for several packs from JSON arrays embedded in the code.
 * Each public getter parses its array with GsonUtils into CustomEmotion items. For every item it
 * derives a resource name from a per-pack stem plus a three-digit index, and prefixes the
 * description with a pack label. It then calls parseEmotionResId with the caller's Context. No
 * state is kept between calls: each call parses afresh and returns a new list, empty if parsing
 * yields null.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;

import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmotionRes {

    /**
     * Joins two numbered batches into one FiberHome list of 26 items, in JSON order.
     */
    public static List<CustomEmotion> getFiberHomeEmotion(Context ctx) {
		List<CustomEmotion> list = new ArrayList<>();

        // Holds 10 entries; with start index 1 they become fire_guy_001 through fire_guy_010.
        String gsonV1 = "[{\"emotionDes\":\"吃饭啦\",\"emotionTitle\":\"吃饭啦\"},{\"emotionDes\":\"点赞\",\"emotionTitle\":\"点赞\"},{\"emotionDes\":\"老板好棒\",\"emotionTitle\":\"老板好棒\"},{\"emotionDes\":\"撒花\",\"emotionTitle\":\"撒花\"},{\"emotionDes\":\"下班啦\",\"emotionTitle\":\"下班啦\"},{\"emotionDes\":\"加班\",\"emotionTitle\":\"加班\"},{\"emotionDes\":\"挥手\",\"emotionTitle\":\"挥手\"},{\"emotionDes\":\"交给我吧\",\"emotionTitle\":\"交给我吧\"},{\"emotionDes\":\"拍手\",\"emotionTitle\":\"拍手\"},{\"emotionDes\":\"需求完成了么\",\"emotionTitle\":\"完成了吗\"}]";
        // Holds 16 entries; with start index 11 they become fire_guy_011 through fire_guy_026,
        // right after the first batch.
        String gsonV2 = "[{\"emotionDes\":\"不忘初心\",\"emotionTitle\":\"不忘初心\"},{\"emotionDes\":\"撸起袖子加油干\",\"emotionTitle\":\"加油干\"},{\"emotionDes\":\"永远跟党走\",\"emotionTitle\":\"永跟党走\"},{\"emotionDes\":\"合作愉快\",\"emotionTitle\":\"合作愉快\"},{\"emotionDes\":\"开会啦\",\"emotionTitle\":\"开会啦\"},{\"emotionDes\":\"已发\",\"emotionTitle\":\"已发\"},{\"emotionDes\":\"OK\",\"emotionTitle\":\"OK\"},{\"emotionDes\":\"感到压力\",\"emotionTitle\":\"感到压力\"},{\"emotionDes\":\"沉迷工作无法自拔\",\"emotionTitle\":\"沉迷工作\"},{\"emotionDes\":\"你现在有空吗\",\"emotionTitle\":\"有空吗\"},{\"emotionDes\":\"谢谢\",\"emotionTitle\":\"谢谢\"},{\"emotionDes\":\"666\",\"emotionTitle\":\"666\"},{\"emotionDes\":\"溜了溜了\",\"emotionTitle\":\"溜了\"},{\"emotionDes\":\"早安\",\"emotionTitle\":\"早安\"},{\"emotionDes\":\"晚安\",\"emotionTitle\":\"晚安\"},{\"emotionDes\":\"楼上同事好帅\",\"emotionTitle\":\"楼上好帅\"}]";
        
		list.addAll(getFiberHomeEmotion(ctx,gsonV1,1));
		// The start index 11 is one past the last index of gsonV1. If entries are added to or
		// removed from gsonV1, this value must change to match, or two items get the same resource
		// name or the numbering leaves a gap.
		list.addAll(getFiberHomeEmotion(ctx,gsonV2,11));
		return list;
	}

    // Numbering of the resource names continues from the given start index.
    private static List<CustomEmotion> getFiberHomeEmotion(Context ctx,String gson, int i) {
   
        List<CustomEmotion> list = new ArrayList<>();
    
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds CustomEmotion objects rather than untyped maps.
		Type type = new TypeToken<List<CustomEmotion>>() {
		}.getType();

		List<CustomEmotion> emojiDatas=GsonUtils.fromJson(gson,type);
		String content_suffix = "烽火_";
		String uri_suffix = "fire_guy_";
		// If parsing yields null, the loop is skipped and an empty list is returned rather than
		// null.
		if (emojiDatas != null) {
			
			for (CustomEmotion item:emojiDatas) {
			    
				// Pads the index to three digits, so 1 becomes "001" and 11 becomes "011".
				// Locale.US keeps the digits ASCII whatever the device locale is.
				String tmp = String.format(Locale.US, "%03d",i);
				item.setEmotionUri(uri_suffix+tmp);
				// Only the description gets the pack label; emotionTitle keeps the value parsed
				// from the JSON.
				item.setEmotionDes(content_suffix+item.emotionDes);

				// Runs after the URI and description are set, so the item already holds its final
				// values when this is called.
				item.parseEmotionResId(ctx);

				list.add(item);
				// Changes only the local copy of the parameter; the caller's start value is
				// unaffected.
				i++;
			}

		}
		return list;
    }


	/**
	 * Same steps as the FiberHome helper, but indexing starts at 0, so the 16 entries become
	 * army_000 through army_015.
	 */
	public static List<CustomEmotion> getArmyEmotion(Context ctx)
	{
		String gson = "[{\"emotionDes\":\"听指挥\",\"emotionTitle\":\"听指挥\"},{\"emotionDes\":\"革命斗志\",\"emotionTitle\":\"革命斗志\"},{\"emotionDes\":\"跟我上\",\"emotionTitle\":\"跟我上\"},{\"emotionDes\":\"大海航行\",\"emotionTitle\":\"大海航行\"},{\"emotionDes\":\"我在学习\",\"emotionTitle\":\"我在学习\"},{\"emotionDes\":\"开会啦\",\"emotionTitle\":\"开会啦\"},{\"emotionDes\":\"我来了\",\"emotionTitle\":\"我来了\"},{\"emotionDes\":\"点赞\",\"emotionTitle\":\"点赞\"},{\"emotionDes\":\"你别走\",\"emotionTitle\":\"你别走\"},{\"emotionDes\":\"有情况\",\"emotionTitle\":\"有情况\"},{\"emotionDes\":\"早上好\",\"emotionTitle\":\"早上好\"},{\"emotionDes\":\"往前冲\",\"emotionTitle\":\"往前冲\"},{\"emotionDes\":\"让我想想\",\"emotionTitle\":\"让我想想\"},{\"emotionDes\":\"充充电\",\"emotionTitle\":\"充充电\"},{\"emotionDes\":\"记得吃药\",\"emotionTitle\":\"记得吃药\"},{\"emotionDes\":\"吃我一刀\",\"emotionTitle\":\"吃我一刀\"}]";
		List<CustomEmotion> list = new ArrayList<>();
		Type type = new TypeToken<List<CustomEmotion>>() {
		}.getType();

		List<CustomEmotion> emojiDatas=GsonUtils.fromJson(gson,type);
		String content_suffix = "红军_";
		String uri_suffix = "army_";
		if (emojiDatas != null) {
			
			for (int i=0;i<emojiDatas.size();i++) {
			    CustomEmotion item=emojiDatas.get(i);
				// The loop index doubles as the resource number, so the position of an entry in
				// the JSON array decides which name it gets. Reordering the array changes which
				// name each item receives.
				String tmp = String.format("%03d",i);
				item.setEmotionUri(uri_suffix+tmp);
				// The description takes the form "红军_" followed by the JSON description; the title
				// stays unprefixed.
				item.setEmotionDes(content_suffix+item.emotionDes);
				item.parseEmotionResId(ctx);
				list.add(item);
			}

		}
		return list;
	}
	
	/**
	 * Yields 16 items named avengers_000 through avengers_015, each description prefixed with
	 * "复联_".
	 */
	public static List<CustomEmotion> getAvengersEmotion(Context ctx)
	{
		String gson = "[{\"emotionDes\":\"hello\",\"emotionTitle\":\"hello\"},{\"emotionDes\":\"漂亮\",\"emotionTitle\":\"漂亮\"},{\"emotionDes\":\"蒙圈\",\"emotionTitle\":\"蒙圈\"},{\"emotionDes\":\"我是认真的\",\"emotionTitle\":\"我是认真的\"},{\"emotionDes\":\"充满力量\",\"emotionTitle\":\"充满力量\"},{\"emotionDes\":\"冲鸭\",\"emotionTitle\":\"冲鸭\"},{\"emotionDes\":\"大佬出场\",\"emotionTitle\":\"大佬出场\"},{\"emotionDes\":\"还能这样\",\"emotionTitle\":\"还能这样\"},{\"emotionDes\":\"哭哭\",\"emotionTitle\":\"哭哭\"},{\"emotionDes\":\"老铁来了\",\"emotionTitle\":\"老铁来了\"},{\"emotionDes\":\"我就看看\",\"emotionTitle\":\"我就看看\"},{\"emotionDes\":\"我同意\",\"emotionTitle\":\"我同意\"},{\"emotionDes\":\"想笑\",\"emotionTitle\":\"想笑\"},{\"emotionDes\":\"嘘\",\"emotionTitle\":\"嘘\"},{\"emotionDes\":\"要试试吗\",\"emotionTitle\":\"要试试吗\"},{\"emotionDes\":\"忧愁\",\"emotionTitle\":\"忧愁\"}]";
		List<CustomEmotion> list = new ArrayList<>();
		Type type = new TypeToken<List<CustomEmotion>>() {
		}.getType();

		List<CustomEmotion> emojiDatas=GsonUtils.fromJson(gson,type);
		String content_suffix = "复联_";
		String uri_suffix = "avengers_";
		if (emojiDatas != null) {
			
			for (int i=0;i<emojiDatas.size();i++) {
			    CustomEmotion item=emojiDatas.get(i);
				String tmp = String.format("%03d",i);
				item.setEmotionUri(uri_suffix+tmp);
				item.setEmotionDes(content_suffix+item.emotionDes);
				item.parseEmotionResId(ctx);
				list.add(item);
			}

		}
		return list;
	}
	
	
	
	/**
	 * Yields 16 items named pkq_000 through pkq_015, each description prefixed with "皮卡_".
	 */
	public static List<CustomEmotion> getPkqEmotion(Context ctx)
	{
		String gson = "[{\"emotionDes\":\"大佬\",\"emotionTitle\":\"大佬\"},{\"emotionDes\":\"皮卡皮卡\",\"emotionTitle\":\"皮卡皮卡\"},{\"emotionDes\":\"什么事\",\"emotionTitle\":\"什么事\"},{\"emotionDes\":\"哇哦\",\"emotionTitle\":\"哇哦\"},{\"emotionDes\":\"脑阔疼\",\"emotionTitle\":\"脑阔疼\"},{\"emotionDes\":\"冲鸭\",\"emotionTitle\":\"冲鸭\"},{\"emotionDes\":\"弱小无助\",\"emotionTitle\":\"弱小无助\"},{\"emotionDes\":\"抱住自己\",\"emotionTitle\":\"抱住自己\"},{\"emotionDes\":\"嗯\",\"emotionTitle\":\"嗯\"},{\"emotionDes\":\"不能这样\",\"emotionTitle\":\"不能这样\"},{\"emotionDes\":\"路过\",\"emotionTitle\":\"路过\"},{\"emotionDes\":\"暗中观察\",\"emotionTitle\":\"暗中观察\"},{\"emotionDes\":\"疑问\",\"emotionTitle\":\"疑问\"},{\"emotionDes\":\"乖巧\",\"emotionTitle\":\"乖巧\"},{\"emotionDes\":\"拜拜\",\"emotionTitle\":\"拜拜\"},{\"emotionDes\":\"哭\",\"emotionTitle\":\"哭\"}]";
		List<CustomEmotion> list = new ArrayList<>();
		Type type = new TypeToken<List<CustomEmotion>>() {
		}.getType();

		List<CustomEmotion> emojiDatas=GsonUtils.fromJson(gson,type);
		String content_suffix = "皮卡_";
		String uri_suffix = "pkq_";
		if (emojiDatas != null) {
			
			for (int i=0;i<emojiDatas.size();i++) {
			    CustomEmotion item=emojiDatas.get(i);
				String tmp = String.format("%03d",i);
				item.setEmotionUri(uri_suffix+tmp);
				item.setEmotionDes(content_suffix+item.emotionDes);
				item.parseEmotionResId(ctx);
				list.add(item);
			}

		}
		return list;
	}
	
	

	/**
	 * Holds only 12 entries, so the names run from lf_000 to lf_011, and each description is
	 * prefixed with "雷锋_".
	 */
	public static List<CustomEmotion> getLeiFengEmotion(Context ctx)
	{
		String gson = "[{\"emotionDes\":\"不忘初心\",\"emotionTitle\":\"不忘初心\"},{\"emotionDes\":\"革命本钱\",\"emotionTitle\":\"革命本钱\"},{\"emotionDes\":\"好好学习\",\"emotionTitle\":\"好好学习\"},{\"emotionDes\":\"好赞\",\"emotionTitle\":\"好赞\"},{\"emotionDes\":\"加油干\",\"emotionTitle\":\"加油干\"},{\"emotionDes\":\"叫我雷锋\",\"emotionTitle\":\"叫我雷锋\"},{\"emotionDes\":\"敬礼\",\"emotionTitle\":\"敬礼\"},{\"emotionDes\":\"劳动光荣\",\"emotionTitle\":\"劳动光荣\"},{\"emotionDes\":\"螺丝钉\",\"emotionTitle\":\"螺丝钉\"},{\"emotionDes\":\"为人民服务\",\"emotionTitle\":\"为人民服务\"},{\"emotionDes\":\"要帮忙吗\",\"emotionTitle\":\"要帮忙吗\"},{\"emotionDes\":\"扎实干\",\"emotionTitle\":\"扎实干\"}]";
		List<CustomEmotion> list = new ArrayList<>();
		Type type = new TypeToken<List<CustomEmotion>>() {
		}.getType();

		List<CustomEmotion> emojiDatas=GsonUtils.fromJson(gson,type);
		String content_suffix = "雷锋_";
		String uri_suffix = "lf_";
		if (emojiDatas != null) {
			
			for (int i=0;i<emojiDatas.size();i++) {
			    CustomEmotion item=emojiDatas.get(i);
				String tmp = String.format("%03d",i);
				// As in the other zero-based packs, index 11 formats as "011", giving lf_011 for
				// the last entry.
				item.setEmotionUri(uri_suffix+tmp);
				item.setEmotionDes(content_suffix+item.emotionDes);
				item.parseEmotionResId(ctx);
				list.add(item);
			}

		}
		return list;
	}
	
}

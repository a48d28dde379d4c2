/*
 * Builds the full emoji list and a token-to-drawable map once, when the class loads, from two
 * pairs of parallel tables. The Chinese names pair by index with the smiley_N drawables, and the
 * space-separated names in NAMED pair by index with NAMED_RES. Each pair becomes an Emojicon whose
 * token is the name wrapped in square brackets or in colons. ALL keeps them in table order for the
 * keyboard pages, and getResId finds a token's drawable in BY_TOKEN. Neither structure changes
 * after loading.
 */
package com.lannoria.app.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melvabex.R;

/**
 * The emoji table. "[微笑]"-style tokens map to the smiley_N drawables (in order), ":name:"
 * tokens to the drawable of that name.
 */
final class Emojis {

	/**
	 * Entry i becomes the token "[" + name + "]" for smiley_i, so SMILEY_NAMES[0] gives "[微笑]" for
	 * smiley_0. Adding or removing a name without the matching drawable moves every later token
	 * onto the wrong image. The static block reads one name for each SMILEY_RES entry, so a
	 * shorter array makes class loading fail.
	 */
	private static final String[] SMILEY_NAMES = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙",
			"惊讶", "难过", "酷", "冷汗", "抓狂", "吐", "偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗",
			"憨笑", "大兵", "奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见", "擦汗", "抠鼻",
			"鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈", "快哭了", "阴险", "亲亲", "吓", "可怜",
			"菜刀", "西瓜", "啤酒", "篮球", "乒乓", "咖啡", "饭", "猪头", "玫瑰", "凋谢", "示爱", "爱心", "心碎", "蛋糕",
			"闪电", "炸弹", "刀", "足球", "瓢虫", "便便", "月亮", "太阳", "礼物", "拥抱", "强", "弱", "握手", "胜利",
			"抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK", "爱情", "飞吻", "跳跳", "发抖", "怄火", "转圈", "磕头",
			"回头", "跳绳", "挥手", "激动", "街舞", "献吻", "左太极", "右太极"
	};

	/**
	 * 105 drawables, smiley_0 through smiley_104, in index order. This array's length, not
	 * SMILEY_NAMES's, sets how many smileys exist; any extra names are ignored. Smileys come first
	 * in ALL, so they fill the first keyboard pages. At 21 per page, smiley_0 to smiley_20 form
	 * page 0, and smiley_104 lands on page 4 (104 / 21 = 4).
	 */
	private static final int[] SMILEY_RES = {
			R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
			R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7,
			R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10,
			R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13,
			R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16,
			R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19,
			R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22,
			R.drawable.smiley_23, R.drawable.smiley_24, R.drawable.smiley_25,
			R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28,
			R.drawable.smiley_29, R.drawable.smiley_30, R.drawable.smiley_31,
			R.drawable.smiley_32, R.drawable.smiley_33, R.drawable.smiley_34,
			R.drawable.smiley_35, R.drawable.smiley_36, R.drawable.smiley_37,
			R.drawable.smiley_38, R.drawable.smiley_39, R.drawable.smiley_40,
			R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43,
			R.drawable.smiley_44, R.drawable.smiley_45, R.drawable.smiley_46,
			R.drawable.smiley_47, R.drawable.smiley_48, R.drawable.smiley_49,
			R.drawable.smiley_50, R.drawable.smiley_51, R.drawable.smiley_52,
			R.drawable.smiley_53, R.drawable.smiley_54, R.drawable.smiley_55,
			R.drawable.smiley_56, R.drawable.smiley_57, R.drawable.smiley_58,
			R.drawable.smiley_59, R.drawable.smiley_60, R.drawable.smiley_61,
			R.drawable.smiley_62, R.drawable.smiley_63, R.drawable.smiley_64,
			R.drawable.smiley_65, R.drawable.smiley_66, R.drawable.smiley_67,
			R.drawable.smiley_68, R.drawable.smiley_69, R.drawable.smiley_70,
			R.drawable.smiley_71, R.drawable.smiley_72, R.drawable.smiley_73,
			R.drawable.smiley_74, R.drawable.smiley_75, R.drawable.smiley_76,
			R.drawable.smiley_77, R.drawable.smiley_78, R.drawable.smiley_79,
			R.drawable.smiley_80, R.drawable.smiley_81, R.drawable.smiley_82,
			R.drawable.smiley_83, R.drawable.smiley_84, R.drawable.smiley_85,
			R.drawable.smiley_86, R.drawable.smiley_87, R.drawable.smiley_88,
			R.drawable.smiley_89, R.drawable.smiley_90, R.drawable.smiley_91,
			R.drawable.smiley_92, R.drawable.smiley_93, R.drawable.smiley_94,
			R.drawable.smiley_95, R.drawable.smiley_96, R.drawable.smiley_97,
			R.drawable.smiley_98, R.drawable.smiley_99, R.drawable.smiley_100,
			R.drawable.smiley_101, R.drawable.smiley_102, R.drawable.smiley_103,
			R.drawable.smiley_104
	};

	/**
	 * Colon-token names, one for each NAMED_RES entry and in the same order, taken apart by
	 * splitting on single spaces. Every piece ends with a space so the joined words stay apart. A
	 * missing space would glue two names into one, and a doubled space would produce an empty
	 * name; either moves every later name onto the wrong drawable. For example, "smile" must stay
	 * first because NAMED_RES starts with R.drawable.smile.
	 */
	private static final String NAMED = ""
			+ "smile laughing blush smiley relaxed smirk heart_eyes kissing_heart "
			+ "kissing_closed_eyes flushed relieved satisfied grin wink "
			+ "stuck_out_tongue_winking_eye stuck_out_tongue_closed_eyes grinning kissing "
			+ "kissing_smiling_eyes stuck_out_tongue sleeping worried frowning anguished "
			+ "open_mouth grimacing confused hushed expressionless unamused sweat_smile sweat "
			+ "disappointed_relieved weary pensive disappointed confounded fearful cold_sweat "
			+ "persevere cry sob joy astonished scream tired_face angry rage triumph sleepy "
			+ "yum mask sunglasses dizzy_face imp smiling_imp neutral_face no_mouth innocent "
			+ "alien yellow_heart blue_heart purple_heart heart green_heart broken_heart "
			+ "heartbeat heartpulse two_hearts revolving_hearts cupid sparkling_heart sparkles "
			+ "star star2 dizzy boom collision anger exclamation question grey_exclamation "
			+ "grey_question zzz dash sweat_drops notes musical_note fire hankey poop shit "
			+ "thumbsup plus1 thumbsdown ok_hand punch facepunch fist v wave raised_hand "
			+ "open_hands point_up point_down point_left point_right raised_hands pray "
			+ "point_up_2 clap muscle metal runner running couple family two_men_holding_hands "
			+ "two_women_holding_hands dancer dancers ok_woman no_good information_desk_person "
			+ "raising_hand bride_with_veil person_with_pouting_face person_frowning bow "
			+ "couplekiss couple_with_heart massage haircut nail_care boy girl woman man baby "
			+ "older_woman older_man person_with_blond_hair man_with_gua_pi_mao "
			+ "man_with_turban construction_worker cop angel princess smiley_cat smile_cat "
			+ "heart_eyes_cat kissing_cat smirk_cat scream_cat crying_cat_face joy_cat "
			+ "pouting_cat japanese_ogre japanese_goblin see_no_evil hear_no_evil "
			+ "speak_no_evil guardsman skull feet lips kiss droplet ear eyes nose tongue "
			+ "love_letter bust_in_silhouette busts_in_silhouette speech_balloon "
			+ "thought_balloon feelsgood finnadie goberserk godmode hurtrealbad rage1 rage2 "
			+ "rage3 rage4 suspect trollface sunny umbrella cloud snowflake snowman zap "
			+ "cyclone foggy ocean cat dog mouse hamster rabbit wolf frog tiger koala bear pig "
			+ "pig_nose cow boar monkey_face monkey horse racehorse camel sheep elephant "
			+ "panda_face snake bird baby_chick hatched_chick hatching_chick chicken penguin "
			+ "turtle bug honeybee ant beetle snail octopus tropical_fish fish whale whale2 "
			+ "dolphin cow2 ram rat water_buffalo tiger2 rabbit2 dragon goat rooster dog2 pig2 "
			+ "mouse2 ox dragon_face blowfish crocodile dromedary_camel leopard cat2 poodle "
			+ "paw_prints bouquet cherry_blossom tulip four_leaf_clover rose sunflower "
			+ "hibiscus maple_leaf leaves fallen_leaf herb mushroom cactus palm_tree "
			+ "evergreen_tree deciduous_tree chestnut seedling blossom ear_of_rice shell "
			+ "globe_with_meridians sun_with_face full_moon_with_face new_moon_with_face "
			+ "new_moon waxing_crescent_moon first_quarter_moon waxing_gibbous_moon full_moon "
			+ "waning_gibbous_moon last_quarter_moon waning_crescent_moon "
			+ "last_quarter_moon_with_face first_quarter_moon_with_face moon earth_africa "
			+ "earth_americas earth_asia volcano milky_way partly_sunny octocat neckbeard "
			+ "bowtie ";

	/**
	 * Drawables for NAMED, paired index for index: R.drawable.smile goes with the first name and
	 * becomes ":smile:". This array's length drives the loop below. A new drawable therefore needs
	 * its name at the same position in NAMED, or names[i] runs past the end and class loading
	 * fails.
	 */
	private static final int[] NAMED_RES = {
			R.drawable.smile, R.drawable.laughing, R.drawable.blush, R.drawable.smiley,
			R.drawable.relaxed, R.drawable.smirk, R.drawable.heart_eyes,
			R.drawable.kissing_heart, R.drawable.kissing_closed_eyes, R.drawable.flushed,
			R.drawable.relieved, R.drawable.satisfied, R.drawable.grin, R.drawable.wink,
			R.drawable.stuck_out_tongue_winking_eye, R.drawable.stuck_out_tongue_closed_eyes,
			R.drawable.grinning, R.drawable.kissing, R.drawable.kissing_smiling_eyes,
			R.drawable.stuck_out_tongue, R.drawable.sleeping, R.drawable.worried,
			R.drawable.frowning, R.drawable.anguished, R.drawable.open_mouth,
			R.drawable.grimacing, R.drawable.confused, R.drawable.hushed,
			R.drawable.expressionless, R.drawable.unamused, R.drawable.sweat_smile,
			R.drawable.sweat, R.drawable.disappointed_relieved, R.drawable.weary,
			R.drawable.pensive, R.drawable.disappointed, R.drawable.confounded,
			R.drawable.fearful, R.drawable.cold_sweat, R.drawable.persevere, R.drawable.cry,
			R.drawable.sob, R.drawable.joy, R.drawable.astonished, R.drawable.scream,
			R.drawable.tired_face, R.drawable.angry, R.drawable.rage, R.drawable.triumph,
			R.drawable.sleepy, R.drawable.yum, R.drawable.mask, R.drawable.sunglasses,
			R.drawable.dizzy_face, R.drawable.imp, R.drawable.smiling_imp,
			R.drawable.neutral_face, R.drawable.no_mouth, R.drawable.innocent,
			R.drawable.alien, R.drawable.yellow_heart, R.drawable.blue_heart,
			R.drawable.purple_heart, R.drawable.heart, R.drawable.green_heart,
			R.drawable.broken_heart, R.drawable.heartbeat, R.drawable.heartpulse,
			R.drawable.two_hearts, R.drawable.revolving_hearts, R.drawable.cupid,
			R.drawable.sparkling_heart, R.drawable.sparkles, R.drawable.star, R.drawable.star2,
			R.drawable.dizzy, R.drawable.boom, R.drawable.collision, R.drawable.anger,
			R.drawable.exclamation, R.drawable.question, R.drawable.grey_exclamation,
			R.drawable.grey_question, R.drawable.zzz, R.drawable.dash, R.drawable.sweat_drops,
			R.drawable.notes, R.drawable.musical_note, R.drawable.fire, R.drawable.hankey,
			R.drawable.poop, R.drawable.shit, R.drawable.thumbsup, R.drawable.plus1,
			R.drawable.thumbsdown, R.drawable.ok_hand, R.drawable.punch, R.drawable.facepunch,
			R.drawable.fist, R.drawable.v, R.drawable.wave, R.drawable.raised_hand,
			R.drawable.open_hands, R.drawable.point_up, R.drawable.point_down,
			R.drawable.point_left, R.drawable.point_right, R.drawable.raised_hands,
			R.drawable.pray, R.drawable.point_up_2, R.drawable.clap, R.drawable.muscle,
			R.drawable.metal, R.drawable.runner, R.drawable.running, R.drawable.couple,
			R.drawable.family, R.drawable.two_men_holding_hands,
			R.drawable.two_women_holding_hands, R.drawable.dancer, R.drawable.dancers,
			R.drawable.ok_woman, R.drawable.no_good, R.drawable.information_desk_person,
			R.drawable.raising_hand, R.drawable.bride_with_veil,
			R.drawable.person_with_pouting_face, R.drawable.person_frowning, R.drawable.bow,
			R.drawable.couplekiss, R.drawable.couple_with_heart, R.drawable.massage,
			R.drawable.haircut, R.drawable.nail_care, R.drawable.boy, R.drawable.girl,
			R.drawable.woman, R.drawable.man, R.drawable.baby, R.drawable.older_woman,
			R.drawable.older_man, R.drawable.person_with_blond_hair,
			R.drawable.man_with_gua_pi_mao, R.drawable.man_with_turban,
			R.drawable.construction_worker, R.drawable.cop, R.drawable.angel,
			R.drawable.princess, R.drawable.smiley_cat, R.drawable.smile_cat,
			R.drawable.heart_eyes_cat, R.drawable.kissing_cat, R.drawable.smirk_cat,
			R.drawable.scream_cat, R.drawable.crying_cat_face, R.drawable.joy_cat,
			R.drawable.pouting_cat, R.drawable.japanese_ogre, R.drawable.japanese_goblin,
			R.drawable.see_no_evil, R.drawable.hear_no_evil, R.drawable.speak_no_evil,
			R.drawable.guardsman, R.drawable.skull, R.drawable.feet, R.drawable.lips,
			R.drawable.kiss, R.drawable.droplet, R.drawable.ear, R.drawable.eyes,
			R.drawable.nose, R.drawable.tongue, R.drawable.love_letter,
			R.drawable.bust_in_silhouette, R.drawable.busts_in_silhouette,
			R.drawable.speech_balloon, R.drawable.thought_balloon, R.drawable.feelsgood,
			R.drawable.finnadie, R.drawable.goberserk, R.drawable.godmode,
			R.drawable.hurtrealbad, R.drawable.rage1, R.drawable.rage2, R.drawable.rage3,
			R.drawable.rage4, R.drawable.suspect, R.drawable.trollface, R.drawable.sunny,
			R.drawable.umbrella, R.drawable.cloud, R.drawable.snowflake, R.drawable.snowman,
			R.drawable.zap, R.drawable.cyclone, R.drawable.foggy, R.drawable.ocean,
			R.drawable.cat, R.drawable.dog, R.drawable.mouse, R.drawable.hamster,
			R.drawable.rabbit, R.drawable.wolf, R.drawable.frog, R.drawable.tiger,
			R.drawable.koala, R.drawable.bear, R.drawable.pig, R.drawable.pig_nose,
			R.drawable.cow, R.drawable.boar, R.drawable.monkey_face, R.drawable.monkey,
			R.drawable.horse, R.drawable.racehorse, R.drawable.camel, R.drawable.sheep,
			R.drawable.elephant, R.drawable.panda_face, R.drawable.snake, R.drawable.bird,
			R.drawable.baby_chick, R.drawable.hatched_chick, R.drawable.hatching_chick,
			R.drawable.chicken, R.drawable.penguin, R.drawable.turtle, R.drawable.bug,
			R.drawable.honeybee, R.drawable.ant, R.drawable.beetle, R.drawable.snail,
			R.drawable.octopus, R.drawable.tropical_fish, R.drawable.fish, R.drawable.whale,
			R.drawable.whale2, R.drawable.dolphin, R.drawable.cow2, R.drawable.ram,
			R.drawable.rat, R.drawable.water_buffalo, R.drawable.tiger2, R.drawable.rabbit2,
			R.drawable.dragon, R.drawable.goat, R.drawable.rooster, R.drawable.dog2,
			R.drawable.pig2, R.drawable.mouse2, R.drawable.ox, R.drawable.dragon_face,
			R.drawable.blowfish, R.drawable.crocodile, R.drawable.dromedary_camel,
			R.drawable.leopard, R.drawable.cat2, R.drawable.poodle, R.drawable.paw_prints,
			R.drawable.bouquet, R.drawable.cherry_blossom, R.drawable.tulip,
			R.drawable.four_leaf_clover, R.drawable.rose, R.drawable.sunflower,
			R.drawable.hibiscus, R.drawable.maple_leaf, R.drawable.leaves,
			R.drawable.fallen_leaf, R.drawable.herb, R.drawable.mushroom, R.drawable.cactus,
			R.drawable.palm_tree, R.drawable.evergreen_tree, R.drawable.deciduous_tree,
			R.drawable.chestnut, R.drawable.seedling, R.drawable.blossom,
			R.drawable.ear_of_rice, R.drawable.shell, R.drawable.globe_with_meridians,
			R.drawable.sun_with_face, R.drawable.full_moon_with_face,
			R.drawable.new_moon_with_face, R.drawable.new_moon,
			R.drawable.waxing_crescent_moon, R.drawable.first_quarter_moon,
			R.drawable.waxing_gibbous_moon, R.drawable.full_moon,
			R.drawable.waning_gibbous_moon, R.drawable.last_quarter_moon,
			R.drawable.waning_crescent_moon, R.drawable.last_quarter_moon_with_face,
			R.drawable.first_quarter_moon_with_face, R.drawable.moon, R.drawable.earth_africa,
			R.drawable.earth_americas, R.drawable.earth_asia, R.drawable.volcano,
			R.drawable.milky_way, R.drawable.partly_sunny, R.drawable.octocat,
			R.drawable.neckbeard, R.drawable.bowtie
	};

	/** Every emoji, smileys first, in keyboard order. */
	static final List<Emojicon> ALL;
	/**
	 * The static block uses this map, so it must stay declared above that block; Java runs static
	 * initializers in text order. Only that block writes to it.
	 */
	private static final Map<String, Integer> BY_TOKEN = new HashMap<String, Integer>();

	static {
		// Filled as a plain list, then wrapped as unmodifiable at the end so callers cannot change
		// the keyboard order.
		List<Emojicon> all = new ArrayList<Emojicon>();
		// Smileys first: for each i below SMILEY_RES.length, ALL[i] is smiley_i with the token "["
		// + SMILEY_NAMES[i] + "]".
		for (int i = 0; i < SMILEY_RES.length; i++) {
			// The same index i reads both arrays, so the pairing depends only on the order of the
			// two arrays.
			all.add(new Emojicon(SMILEY_RES[i], "[" + SMILEY_NAMES[i] + "]"));
		}
		// trim removes the final space, so the names are exactly the space-separated words, for
		// example "smile laughing " gives {"smile", "laughing"}.
		String[] names = NAMED.trim().split(" ");
		// Named emojis follow the smileys, so ":smile:" sits at index SMILEY_RES.length in ALL.
		for (int i = 0; i < NAMED_RES.length; i++) {
			// names[i] must exist for every i below NAMED_RES.length. Extra names beyond that are
			// never used.
			all.add(new Emojicon(NAMED_RES[i], ":" + names[i] + ":"));
		}
		// Every token in ALL goes into the map, so getResId knows exactly the emojis the keyboard
		// shows. Square-bracket and colon tokens cannot collide. A name repeated within one table
		// would leave the later drawable in the map while both entries stay in ALL.
		for (Emojicon e : all) {
			BY_TOKEN.put(e.getEmojiStr(), e.getResId());
		}
		// EmojiPagerAdapter cuts this list into pages. Any attempt to change it throws
		// UnsupportedOperationException.
		ALL = Collections.unmodifiableList(all);
	}

	/** Drawable of a token such as "[微笑]" or ":smile:", or 0. */
	static int getResId(String token) {
		// Matches only the exact token: ":Smile:", or "smile" without colons, finds nothing. null
		// also finds nothing, because the map holds no null key.
		Integer id = BY_TOKEN.get(token);
		// Android never gives a resource the id 0, so callers can treat 0 as "no such emoji".
		return id == null ? 0 : id;
	}

	/**
	 * Not instantiable; all members are static.
	 */
	private Emojis() {
	}
}

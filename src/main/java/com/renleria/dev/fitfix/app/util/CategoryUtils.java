/*
 * Builds a fixed, in-memory catalogue of four workout categories once, when the class is loaded:
 * strength training, running, yoga and cardio, in that order. Each category is a MapEntity keyed
 * by the int constants below, and it holds a list of subcategory entities and a list of
 * duration-filter entities. Every getter reads the one shared static list by position 0 to 3, so
 * the order in which iniData appends the categories is what ties each getter to its category.
 */
package com.renleria.dev.fitfix.app.util;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.model.MapEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryUtils {
	
	/**
	 * Int keys passed to setValue and getValue on a top-level category entity. They do not follow
	 * declaration order: IMAGE is 4 and TAGS is 3.
	 */
	public static final int NAME = 1;
	public static final int DISPLAY_NAME = 2;
	public static final int IMAGE = 4;
	
	public static final int TAGS = 3;
	
	public static final int SUBCATEGORIES = 5;
	
	public static final int FILTERS = 6;
	public static final int COUNT = 7;
	
	/**
	 * Int keys for a subcategory entity. They reuse the numbers 1 to 4 of the category keys, but
	 * iniData only ever sets them on the separate subcategory entities.
	 */
	public static final int SUB_NAME = 1;
	public static final int SUB_DISPLAY_NAME = 2;
	public static final int SUB_IMG = 3;
	public static final int SUB_COUNT = 4;
	
	/**
	 * Int keys for a filter entity. iniData stores the same string under both keys.
	 */
	public static final int FILTER_NAME = 1;
	public static final int FILTER_DISPLAY_NAME = 2;
	
	/**
	 * Values stored under NAME, and the exact strings getFilterList compares against.
	 */
	public static final String CATEGORY_TRAINING = "strength training";
	public static final String CATEGORY_RUNNING = "running";
	public static final String CATEGORY_YOGA = "yoga";
	public static final String CATEGORY_CARDIO = "cardio";
	
	/**
	 * Values stored under SUB_NAME. RUNNING_NAME has the same text as CATEGORY_RUNNING, but
	 * iniData uses it for a yoga subcategory.
	 */
	public static final String ABS_NAME = "ab workouts";
	public static final String ARMS_NAME = "arm workouts";
	public static final String BACK_NAME = "back workouts";
	public static final String BUTT_NAME = "butt workouts";
	public static final String LEGS_NAME = "leg workouts";
	public static final String FULL_BODY_NAME = "full-body workouts";
	public static final String HEADACHE_NAME = "headaches";
	public static final String DANCE_NAME = "dance workouts";
	public static final String INDOOR_CYCLING_NAME = "indoor cycling";
	public static final String RUNNING_NAME = "running";
	public static final String STRESS_RELIEF_NAME = "stress relief";
	public static final String SLEEP_NAME = "sleep";
	public static final String INTERVALS_NAME = "interval workouts";
	public static final String HILLS_NAME = "hill workouts";
	public static final String ELLIPTICAL_NAME = "elliptical workouts";
	public static final String BACK_PAIN_NAME = "back pain";
	public static final String WALK_RUN_NAME = "walk-run workouts";
	
	// Filters
	public static final String FIVE_MINUTE_WORKOUTS = "5-minute Workouts";
	/**
	 * Each filter string is used as both its name and its display name. Only strength training
	 * uses the 5-minute filter, and only running and cardio use the 30-minute filter.
	 */
	public static final String TEN_MINUTE_WORKOUTS = "10-minute Workouts";
	public static final String TWENTY_MINUTE_WORKOUTS = "20-minute Workouts";
	public static final String THIRTY_MINUTE_WORKOUTS = "30-minute Workouts";
	public static final String FOURTY_FIVE_MINUTE_WORKOUTS = "45-minute Workouts";
	
	/**
	 * Values stored under SUB_DISPLAY_NAME, paired one-to-one with the *_NAME constants above.
	 */
	public static final String ABS_DISPLAY_NAME = "Abs";
	public static final String ARMS_DISPLAY_NAME = "Arms";
	public static final String BACK_DISPLAY_NAME = "Back";
	public static final String BUTT_DISPLAY_NAME = "Butt";
	public static final String LEGS_DISPLAY_NAME = "Legs";
	public static final String FULL_BODY_DISPLAY_NAME = "Full-Body";
	public static final String HEADACHE_DISPLAY_NAME = "Headache";
	public static final String DANCE_DISPLAY_NAME = "Dance";
	public static final String INDOOR_CYCLING_DISPLAY_NAME = "Indoor Cycling";
	public static final String STRESS_RELIEF_DISPLAY_NAME = "Stress Relief";
	public static final String SLEEP_DISPLAY_NAME = "Sleep";
	public static final String RUNNING_DISPLAY_NAME = "Running";
	public static final String INTERVALS_DISPLAY_NAME = "Intervals";
	public static final String HILLS_DISPLAY_NAME = "Hills";
	public static final String ELLIPTICAL_DISPLAY_NAME = "Elliptical";
	public static final String BACK_PAIN_DISPLAY_NAME = "Back Pain";
	public static final String WALK_RUN_DISPLAY_NAME = "Walk-Run";
	
	/**
	 * Returns the static list itself. Adding, removing or reordering entries shifts the fixed
	 * positions that every getter below depends on.
	 */
	public static List<MapEntity> getCategoriesList() {
		return categoriesList;
	}
	
	/**
	 * Index 0 is strength training only because iniData appends that category first. The same
	 * holds for indexes 1 to 3 in the three getters that follow.
	 */
	public static MapEntity getTraining(){
		return categoriesList.get(0);
	}
	
	public static MapEntity getRunning(){
		return categoriesList.get(1);
	}
	
	public static MapEntity getYoga(){
		return categoriesList.get(2);
	}
	
	public static MapEntity getCardio(){
		return categoriesList.get(3);
	}
	
	/**
	 * Unchecked cast: in iniData, SUBCATEGORIES is set to a List<MapEntity> for every category. A
	 * value of another type would fail with ClassCastException once a caller uses an element.
	 */
	public static List<MapEntity> getTrainingList(){
		return (List<MapEntity>) categoriesList.get(0).getValue(SUBCATEGORIES);
	}
	
	public static List<MapEntity> getRunningList(){
		return (List<MapEntity>) categoriesList.get(1).getValue(SUBCATEGORIES);
	}
	
	public static List<MapEntity> getYogaList(){
		return (List<MapEntity>) categoriesList.get(2).getValue(SUBCATEGORIES);
	}
	
	public static List<MapEntity> getCardioList(){
		return (List<MapEntity>) categoriesList.get(3).getValue(SUBCATEGORIES);
	}
	
	/**
	 * Matching uses exact, case-sensitive equals against the first three category names. Any other
	 * input falls to index 3, the cardio filters: "cardio", null, an unknown name, and "Running"
	 * with a capital R all end there. "yoga" returns the yoga filter list, which iniData leaves
	 * empty.
	 */
	public static List<MapEntity> getFilterList(String categoryName){		
		List<MapEntity> entities= new ArrayList<>();
		if (CategoryUtils.CATEGORY_TRAINING.equals(categoryName)) {
			entities = (List<MapEntity>) categoriesList.get(0).getValue(FILTERS);
		} else if (CategoryUtils.CATEGORY_RUNNING.equals(categoryName)) {
			entities = (List<MapEntity>) categoriesList.get(1).getValue(FILTERS);
		} else if (CategoryUtils.CATEGORY_YOGA.equals(categoryName)) {
			entities = (List<MapEntity>) categoriesList.get(2).getValue(FILTERS);
		} else {
			entities = (List<MapEntity>) categoriesList.get(3).getValue(FILTERS);
		}
		return entities;
	}

	/**
	 * Static initializers run in textual order, so this field is assigned before the static block
	 * below calls iniData. If the block were placed above this declaration, iniData would call add
	 * on a null list and class initialization would fail with a NullPointerException.
	 */
	private static final List<MapEntity> categoriesList = new ArrayList<>();

	static {
		// Runs once, when the class is first initialized, so the catalogue is filled before any
		// getter can read it.
		iniData();
	}

	/**
	 * Appends to categoriesList without clearing it. The static block has already called it once,
	 * so a second call adds another four categories at indexes 4 to 7, which the index-based
	 * getters never reach.
	 */
	public static void iniData() {
		// Strength training has six subcategories. Their order here is the order getTrainingList
		// returns, with Full-Body first. SUB_IMG holds a drawable resource id and SUB_COUNT an
		// int. The counts here sum to 20+9+5+2+5+6 = 47.
		List<MapEntity> subCategories1 = new ArrayList<>();
		MapEntity subCategory1_1 = new MapEntity();
		subCategory1_1.setValue(SUB_NAME, FULL_BODY_NAME);
		subCategory1_1.setValue(SUB_DISPLAY_NAME, FULL_BODY_DISPLAY_NAME);
		subCategory1_1.setValue(SUB_IMG, R.drawable.subcat_strength_fullbody);
		subCategory1_1.setValue(SUB_COUNT, 20);
		subCategories1.add(subCategory1_1);
		MapEntity subCategory1_2 = new MapEntity();
		subCategory1_2.setValue(SUB_NAME, ABS_NAME);
		subCategory1_2.setValue(SUB_DISPLAY_NAME, ABS_DISPLAY_NAME);
		subCategory1_2.setValue(SUB_IMG, R.drawable.subcat_strength_abs);
		subCategory1_2.setValue(SUB_COUNT, 9);
		subCategories1.add(subCategory1_2);
		MapEntity subCategory1_3 = new MapEntity();
		subCategory1_3.setValue(SUB_NAME, ARMS_NAME);
		subCategory1_3.setValue(SUB_DISPLAY_NAME, ARMS_DISPLAY_NAME);
		subCategory1_3.setValue(SUB_IMG, R.drawable.subcat_strength_arms);
		subCategory1_3.setValue(SUB_COUNT, 5);
		subCategories1.add(subCategory1_3);
		MapEntity subCategory1_4 = new MapEntity();
		subCategory1_4.setValue(SUB_NAME, BACK_NAME);
		subCategory1_4.setValue(SUB_DISPLAY_NAME, BACK_DISPLAY_NAME);
		subCategory1_4.setValue(SUB_IMG, R.drawable.subcat_strength_back);
		subCategory1_4.setValue(SUB_COUNT, 2);
		subCategories1.add(subCategory1_4);
		MapEntity subCategory1_5 = new MapEntity();
		subCategory1_5.setValue(SUB_NAME, BUTT_NAME);
		subCategory1_5.setValue(SUB_DISPLAY_NAME, BUTT_DISPLAY_NAME);
		subCategory1_5.setValue(SUB_IMG, R.drawable.subcat_strength_butt);
		subCategory1_5.setValue(SUB_COUNT, 5);
		subCategories1.add(subCategory1_5);
		MapEntity subCategory1_6 = new MapEntity();
		subCategory1_6.setValue(SUB_NAME, LEGS_NAME);
		subCategory1_6.setValue(SUB_DISPLAY_NAME, LEGS_DISPLAY_NAME);
		subCategory1_6.setValue(SUB_IMG, R.drawable.subcat_strength_legs);
		subCategory1_6.setValue(SUB_COUNT, 6);
		subCategories1.add(subCategory1_6);
		// Strength training filters: 5, 10, 20 and 45 minutes, with no 30-minute entry.
		List<MapEntity> filters1 = new ArrayList<>();
		MapEntity filter1_1 = new MapEntity();
		filter1_1.setValue(FILTER_NAME, FIVE_MINUTE_WORKOUTS);
		filter1_1.setValue(FILTER_DISPLAY_NAME, FIVE_MINUTE_WORKOUTS);
		filters1.add(filter1_1);
		MapEntity filter1_2 = new MapEntity();
		filter1_2.setValue(FILTER_NAME, TEN_MINUTE_WORKOUTS);
		filter1_2.setValue(FILTER_DISPLAY_NAME, TEN_MINUTE_WORKOUTS);
		filters1.add(filter1_2);
		MapEntity filter1_3 = new MapEntity();
		filter1_3.setValue(FILTER_NAME, TWENTY_MINUTE_WORKOUTS);
		filter1_3.setValue(FILTER_DISPLAY_NAME, TWENTY_MINUTE_WORKOUTS);
		filters1.add(filter1_3);
		MapEntity filter1_4 = new MapEntity();
		filter1_4.setValue(FILTER_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filter1_4.setValue(FILTER_DISPLAY_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filters1.add(filter1_4);
		// DISPLAY_NAME and TAGS are literals here rather than constants. This TAGS text matches
		// CATEGORY_TRAINING. Every category in iniData sets COUNT to 1.
		MapEntity categorie1 = new MapEntity();
		categorie1.setValue(NAME, CATEGORY_TRAINING);
		categorie1.setValue(DISPLAY_NAME, "Strength Training");
		categorie1.setValue(TAGS, "strength training");
		categorie1.setValue(IMAGE, R.drawable.category_strength);
		categorie1.setValue(SUBCATEGORIES, subCategories1);
		categorie1.setValue(FILTERS, filters1);
		categorie1.setValue(COUNT, 1);
		// Appended first, so this category becomes index 0 for getTraining, getTrainingList and
		// the strength branch of getFilterList.
		categoriesList.add(categorie1);
		
		// Running subcategories in list order: Intervals (11), Hills (4), Walk-Run (2).
		List<MapEntity> subCategories2 = new ArrayList<>();
		MapEntity subCategory2_1 = new MapEntity();
		subCategory2_1.setValue(SUB_NAME, INTERVALS_NAME);
		subCategory2_1.setValue(SUB_DISPLAY_NAME, INTERVALS_DISPLAY_NAME);
		subCategory2_1.setValue(SUB_IMG, R.drawable.subcat_running_intervals);
		subCategory2_1.setValue(SUB_COUNT, 11);
		subCategories2.add(subCategory2_1);
		MapEntity subCategory2_2 = new MapEntity();
		subCategory2_2.setValue(SUB_NAME, HILLS_NAME);
		subCategory2_2.setValue(SUB_DISPLAY_NAME, HILLS_DISPLAY_NAME);
		subCategory2_2.setValue(SUB_IMG, R.drawable.subcat_running_hills);
		subCategory2_2.setValue(SUB_COUNT, 4);
		subCategories2.add(subCategory2_2);
		MapEntity subCategory2_3 = new MapEntity();
		subCategory2_3.setValue(SUB_NAME, WALK_RUN_NAME);
		subCategory2_3.setValue(SUB_DISPLAY_NAME, WALK_RUN_DISPLAY_NAME);
		subCategory2_3.setValue(SUB_IMG, R.drawable.subcat_running_walkrun);
		subCategory2_3.setValue(SUB_COUNT, 2);
		subCategories2.add(subCategory2_3);
		// Running filters: 20, 30 and 45 minutes.
		List<MapEntity> filters2 = new ArrayList<>();
		MapEntity filter2_1 = new MapEntity();
		filter2_1.setValue(FILTER_NAME, TWENTY_MINUTE_WORKOUTS);
		filter2_1.setValue(FILTER_DISPLAY_NAME, TWENTY_MINUTE_WORKOUTS);
		filters2.add(filter2_1);
		MapEntity filter2_2 = new MapEntity();
		filter2_2.setValue(FILTER_NAME, THIRTY_MINUTE_WORKOUTS);
		filter2_2.setValue(FILTER_DISPLAY_NAME, THIRTY_MINUTE_WORKOUTS);
		filters2.add(filter2_2);
		MapEntity filter2_3 = new MapEntity();
		filter2_3.setValue(FILTER_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filter2_3.setValue(FILTER_DISPLAY_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filters2.add(filter2_3);
		MapEntity categorie2 = new MapEntity();
		categorie2.setValue(NAME, CATEGORY_RUNNING);
		categorie2.setValue(DISPLAY_NAME, "Running");
		// Unlike strength training, running stores a TAGS value that differs from its NAME.
		categorie2.setValue(TAGS, "treadmill workouts");
		categorie2.setValue(IMAGE, R.drawable.category_running);
		categorie2.setValue(SUBCATEGORIES, subCategories2);
		categorie2.setValue(FILTERS, filters2);
		categorie2.setValue(COUNT, 1);
		// Second append, so this category is index 1.
		categoriesList.add(categorie2);
		
		// Yoga has ten subcategories. Several reuse strength-training names (arms, legs, abs,
		// back, full-body) but have their own yoga drawables and counts, so the same SUB_NAME can
		// appear under two categories.
		List<MapEntity> subCategories3 = new ArrayList<>();
		MapEntity subCategory3_1 = new MapEntity();
		subCategory3_1.setValue(SUB_NAME, ARMS_NAME);
		subCategory3_1.setValue(SUB_DISPLAY_NAME, ARMS_DISPLAY_NAME);
		subCategory3_1.setValue(SUB_IMG, R.drawable.subcat_yoga_arms);
		subCategory3_1.setValue(SUB_COUNT, 1);
		subCategories3.add(subCategory3_1);
		MapEntity subCategory3_2 = new MapEntity();
		subCategory3_2.setValue(SUB_NAME, LEGS_NAME);
		subCategory3_2.setValue(SUB_DISPLAY_NAME, LEGS_DISPLAY_NAME);
		subCategory3_2.setValue(SUB_IMG, R.drawable.subcat_yoga_legs);
		subCategory3_2.setValue(SUB_COUNT, 3);
		subCategories3.add(subCategory3_2);
		MapEntity subCategory3_3 = new MapEntity();
		subCategory3_3.setValue(SUB_NAME, ABS_NAME);
		subCategory3_3.setValue(SUB_DISPLAY_NAME, ABS_DISPLAY_NAME);
		subCategory3_3.setValue(SUB_IMG, R.drawable.subcat_yoga_abs);
		subCategory3_3.setValue(SUB_COUNT, 3);
		subCategories3.add(subCategory3_3);
		MapEntity subCategory3_4 = new MapEntity();
		subCategory3_4.setValue(SUB_NAME, BACK_NAME);
		subCategory3_4.setValue(SUB_DISPLAY_NAME, BACK_DISPLAY_NAME);
		subCategory3_4.setValue(SUB_IMG, R.drawable.subcat_yoga_back);
		subCategory3_4.setValue(SUB_COUNT, 5);
		subCategories3.add(subCategory3_4);
		MapEntity subCategory3_5 = new MapEntity();
		subCategory3_5.setValue(SUB_NAME, FULL_BODY_NAME);
		subCategory3_5.setValue(SUB_DISPLAY_NAME, FULL_BODY_DISPLAY_NAME);
		subCategory3_5.setValue(SUB_IMG, R.drawable.subcat_yoga_fullbody);
		subCategory3_5.setValue(SUB_COUNT, 10);
		subCategories3.add(subCategory3_5);
		MapEntity subCategory3_6 = new MapEntity();
		subCategory3_6.setValue(SUB_NAME, BACK_PAIN_NAME);
		subCategory3_6.setValue(SUB_DISPLAY_NAME, BACK_PAIN_DISPLAY_NAME);
		subCategory3_6.setValue(SUB_IMG, R.drawable.subcat_yoga_backpain);
		subCategory3_6.setValue(SUB_COUNT, 4);
		subCategories3.add(subCategory3_6);
		MapEntity subCategory3_7 = new MapEntity();
		subCategory3_7.setValue(SUB_NAME, HEADACHE_NAME);
		subCategory3_7.setValue(SUB_DISPLAY_NAME, HEADACHE_DISPLAY_NAME);
		subCategory3_7.setValue(SUB_IMG, R.drawable.subcat_yoga_headache);
		// A SUB_COUNT of 0 does not stop the entry being added; the Headache subcategory is still
		// in the yoga list.
		subCategory3_7.setValue(SUB_COUNT, 0);
		subCategories3.add(subCategory3_7);
		MapEntity subCategory3_8 = new MapEntity();
		subCategory3_8.setValue(SUB_NAME, RUNNING_NAME);
		subCategory3_8.setValue(SUB_DISPLAY_NAME, RUNNING_DISPLAY_NAME);
		subCategory3_8.setValue(SUB_IMG, R.drawable.subcat_yoga_runners);
		subCategory3_8.setValue(SUB_COUNT, 5);
		subCategories3.add(subCategory3_8);
		MapEntity subCategory3_9 = new MapEntity();
		subCategory3_9.setValue(SUB_NAME, SLEEP_NAME);
		subCategory3_9.setValue(SUB_DISPLAY_NAME, SLEEP_DISPLAY_NAME);
		subCategory3_9.setValue(SUB_IMG, R.drawable.subcat_yoga_forsleep);
		subCategory3_9.setValue(SUB_COUNT, 3);
		subCategories3.add(subCategory3_9);
		MapEntity subCategory3_10 = new MapEntity();
		subCategory3_10.setValue(SUB_NAME, STRESS_RELIEF_NAME);
		subCategory3_10.setValue(SUB_DISPLAY_NAME, STRESS_RELIEF_DISPLAY_NAME);
		subCategory3_10.setValue(SUB_IMG, R.drawable.subcat_yoga_stress);
		subCategory3_10.setValue(SUB_COUNT, 3);
		subCategories3.add(subCategory3_10);
		// Left empty, so getFilterList("yoga") returns an empty list rather than null.
		List<MapEntity> filters3 = new ArrayList<>();
		MapEntity categorie3 = new MapEntity();
		categorie3.setValue(NAME, CATEGORY_YOGA);
		categorie3.setValue(DISPLAY_NAME, "Yoga");
		categorie3.setValue(TAGS, "yoga sequences");
		categorie3.setValue(IMAGE, R.drawable.category_yoga);
		categorie3.setValue(SUBCATEGORIES, subCategories3);
		categorie3.setValue(FILTERS, filters3);
		categorie3.setValue(COUNT, 1);
		// Third append, so this category is index 2.
		categoriesList.add(categorie3);

		// Cardio subcategories in list order: Elliptical (7), Dance (1), Indoor Cycling (4).
		List<MapEntity> subCategories4 = new ArrayList<>();
		MapEntity subCategory4_1 = new MapEntity();
		subCategory4_1.setValue(SUB_NAME, ELLIPTICAL_NAME);
		subCategory4_1.setValue(SUB_DISPLAY_NAME, ELLIPTICAL_DISPLAY_NAME);
		subCategory4_1.setValue(SUB_IMG, R.drawable.subcat_cardio_elliptical);
		subCategory4_1.setValue(SUB_COUNT, 7);
		subCategories4.add(subCategory4_1);
		MapEntity subCategory4_2 = new MapEntity();
		subCategory4_2.setValue(SUB_NAME, DANCE_NAME);
		subCategory4_2.setValue(SUB_DISPLAY_NAME, DANCE_DISPLAY_NAME);
		subCategory4_2.setValue(SUB_IMG, R.drawable.subcat_cardio_dance);
		subCategory4_2.setValue(SUB_COUNT, 1);
		subCategories4.add(subCategory4_2);
		MapEntity subCategory4_3 = new MapEntity();
		subCategory4_3.setValue(SUB_NAME, INDOOR_CYCLING_NAME);
		subCategory4_3.setValue(SUB_DISPLAY_NAME, INDOOR_CYCLING_DISPLAY_NAME);
		subCategory4_3.setValue(SUB_IMG, R.drawable.subcat_cardio_cycling);
		subCategory4_3.setValue(SUB_COUNT, 4);
		subCategories4.add(subCategory4_3);
		// Cardio filters: 10, 20, 30 and 45 minutes. Because getFilterList falls back to index 3,
		// any unmatched category name also gets these filters.
		List<MapEntity> filters4 = new ArrayList<>();
		MapEntity filter4_1 = new MapEntity();
		filter4_1.setValue(FILTER_NAME, TEN_MINUTE_WORKOUTS);
		filter4_1.setValue(FILTER_DISPLAY_NAME, TEN_MINUTE_WORKOUTS);
		filters4.add(filter4_1);
		MapEntity filter4_2 = new MapEntity();
		filter4_2.setValue(FILTER_NAME, TWENTY_MINUTE_WORKOUTS);
		filter4_2.setValue(FILTER_DISPLAY_NAME, TWENTY_MINUTE_WORKOUTS);
		filters4.add(filter4_2);
		MapEntity filter4_3 = new MapEntity();
		filter4_3.setValue(FILTER_NAME, THIRTY_MINUTE_WORKOUTS);
		filter4_3.setValue(FILTER_DISPLAY_NAME, THIRTY_MINUTE_WORKOUTS);
		filters4.add(filter4_3);
		MapEntity filter4_4 = new MapEntity();
		filter4_4.setValue(FILTER_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filter4_4.setValue(FILTER_DISPLAY_NAME, FOURTY_FIVE_MINUTE_WORKOUTS);
		filters4.add(filter4_4);
		MapEntity categorie4 = new MapEntity();
		categorie4.setValue(NAME, CATEGORY_CARDIO);
		categorie4.setValue(DISPLAY_NAME, "Cardio");
		// Cardio is the only category whose TAGS value is an empty string.
		categorie4.setValue(TAGS, "");
		categorie4.setValue(IMAGE, R.drawable.category_cardio);
		categorie4.setValue(SUBCATEGORIES, subCategories4);
		categorie4.setValue(FILTERS, filters4);
		categorie4.setValue(COUNT, 1);
		// Last append, so this category is index 3: the cardio getters read it, and
		// getFilterList's fallback branch uses it.
		categoriesList.add(categorie4);

	}
}

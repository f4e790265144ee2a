/*
 * Defines a fixed set of event types, each with a group, a numeric id, an icon resource and a name
 * resource. Ids are laid out in tens by group (0–9 group 1, 10–19 group 2, 20–29 group 3, 30–39
 * group 4), which groupOf mirrors. fromId resolves ids through VALUES, while compareOrder and
 * orderOf use the separate IDS table to rank ids for sorting. getDrawable picks an icon from the
 * current skin's menu layout by id and falls back to bundled resources.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

public class EventType {
	//行为提醒
    public static final EventType DRINK = 		new EventType(1, 0,R.drawable.cs_ic_event_drink,R.string.gg);
    public static final EventType EYE = 		new EventType(1, 1,R.drawable.cs_ic_event_eye,R.string.gi);
    public static final EventType LONGSIT =		new EventType(1, 2,R.drawable.cs_ic_event_longsit,R.string.gk);

    //节日提醒
    public static final EventType CUSTOM = 		new EventType(2, 10,R.drawable.cs_ic_event_custom,R.string.gf);
    public static final EventType ANNIVERSARY =	new EventType(2, 11,R.drawable.cs_ic_event_anniversary,R.string.gc);
    public static final EventType BIRTHDAY = 	new EventType(2, 12,R.drawable.cs_ic_event_birthday,R.string.gd);
    public static final EventType TIMER = new EventType(2, 14,R.drawable.cs_ic_menu_timer,R.string.hf);
    public static final EventType CUSTOM_ALT =	new EventType(2, 15, R.drawable.cs_ic_event_custom,R.string.gf);
    
    
    //日历提醒
    public static final EventType CALENDAR =	  new EventType(3, 20, R.drawable.cs_ic_calendar_transparent,R.string.ge);
    public static final EventType ITEM_CALENDAR = new EventType(3, 21, R.drawable.cs_ic_item_calendar,R.string.ge);
    
    
    //生活提醒
    public static final EventType GETUP =		new EventType(4, 30,R.drawable.cs_ic_event_getup,R.string.gj);
    public static final EventType EXERCISE = 	new EventType(4, 31,R.drawable.cs_ic_event_exercise,R.string.gh);
    public static final EventType SLEEP = 		new EventType(4, 32,R.drawable.cs_ic_event_sleep,R.string.gl);
    
    /**
     * The only mutable field; since instances are shared static constants, a label set on one is
     * seen by every user of that constant.
     */
    private String label;
  

	/**
	 * Lookup table for fromId; CUSTOM_ALT is not listed, so fromId(15) returns GETUP.
	 */
	private static final EventType[] VALUES=new EventType[]{
    	DRINK,
    	EYE,
        LONGSIT,
        CUSTOM,
       ANNIVERSARY,
       BIRTHDAY,
      TIMER ,
       CALENDAR,
       ITEM_CALENDAR,
        GETUP,
        EXERCISE,
        SLEEP
    };
	
	
	
    private  int group;
    private int id;
    private int iconRes;
    private int nameRes;

    EventType(int group, int id,int iconRes,int nameRes) {
        this.group=group;
        this.id = id;
        this.iconRes=iconRes;
        this.nameRes=nameRes;
    }

    public int getNameRes() {
		return nameRes;
	}

	public int getId() {
        return id;
    }

    public int getGroup() {
		return group;
	}

	public int getIconRes() {
		return iconRes;
	}

	/**
	 * A flag of 1 picks the skin's icon name for this id and any other value its background name.
	 * If there is no skin or the loader yields null, flag 1 falls back to getIconRes() and other
	 * flags to R.drawable.ax.
	 */
	public Drawable getDrawable(int flag){
    	 
    		 Drawable drawable=null;
    		 ClockStyle style = SkinManager.getInstance().getSkin();
    	        if (style != null) {
    	            String iconSN ="";
    	        	ClockThemeConfig.MenuLayout config=style.getConfig().menuLayout;
    	        	switch(id){
    	        	case 0:
    	        		iconSN=isFlagSet(flag)?config.drinkIcon:config.drinkBackground;
    	        		break;
    	        	case 1:
    	        		iconSN=isFlagSet(flag)?config.eyeIcon:config.eyeBackground;
    	        		break;
    	        	case 2:
    	        		iconSN=isFlagSet(flag)?config.sedentaryIcon:config.sedentaryBackground;
    	        		break;
    	        	case 10:
    	        		iconSN=isFlagSet(flag)?config.customIcon:config.customBackground;
    	        		break;
    	        	case 11:
    	        		iconSN=isFlagSet(flag)?config.anniversaryIcon:config.anniversaryBackground;
    	        		break;
    	        	case 12:
    	        		iconSN=isFlagSet(flag)?config.birthdayIcon:config.birthdayBackground;
    	        		break;
    	        	case 20:
    	        		iconSN=isFlagSet(flag)?config.calendarIcon:config.calendarBackground;
    	        		break;
    	        	case 21:
    	        		iconSN=isFlagSet(flag)?config.appIcon:config.appBackground;
    	        		break;
    	        	case 30:
    	        		iconSN=isFlagSet(flag)?config.getUpIcon:config.getUpBackground;
    	        		break;
    	        	case 31:
    	        		iconSN=isFlagSet(flag)?config.exerciseIcon:config.exerciseBackground;
    	        		break;
    	        	case 32:
    	        		iconSN=isFlagSet(flag)?config.sleepIcon:config.sleepBackground;
    	        		break;
    	        	}
    	        	drawable = DrawableLoader.getInstance().load(style.getName(), iconSN);

    	        }
    	        if(drawable==null)
    	        {
    	        	if(isFlagSet(flag))
    	        	{
    	        		 drawable = MainApp.getInstance().getApplicationContext().getResources().getDrawable(getIconRes());
    	        	}
    	        	else
    	        	{
    	        		 drawable = MainApp.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.ax);
    	        	}
    	        }
    	        return drawable;
     }
    
    
    
    /**
     * The id whose IDS position is higher ranks first: compareOrder(30, 20) compares positions 0
     * and 10 and returns 1, so CALENDAR comes before GETUP.
     */
    public static int compareOrder(int id1,int id2)
    {
    	int order1=orderOf(id1);
    	int order2=orderOf(id2);
    	if(order1>order2)
    		return -1;
    	else if(order1<order2)
    		return 1;
    	return 0;
    }
    
 
    /**
     * Ranking table for orderOf; TIMER and CUSTOM_ALT are not in it.
     */
    private static final int IDS[]=new int[]{
    	GETUP.getId(),
    	CUSTOM.getId(),
    	ITEM_CALENDAR.getId(),
    	BIRTHDAY.getId(),
    	ANNIVERSARY.getId(),
    	EXERCISE.getId(),
    	SLEEP.getId(),
    	DRINK.getId(),
    	EYE.getId(),
        LONGSIT.getId(),
        CALENDAR.getId()
    };
    
    
    /**
     * A linear search. An id not found returns 0, GETUP's position, so unlisted ids such as 14 tie
     * with GETUP.
     */
    public static int orderOf(int id)
    {
    	int index=0;
    	int len=IDS.length;
    	for(int i=0;i<len;i++)
    	{
    		if(id==IDS[i])
    		{
    			index=i;
    			break;
    		}
    	}
    	return index;
    }
    
    /**
     * An unknown id falls back to GETUP rather than null.
     */
    public static EventType fromId(int id) {
        EventType result = GETUP;
        for (EventType eventType : VALUES) {
            if (eventType.getId() == id) {
                result = eventType;
                break;
            }
        }
        return result;
    }


	/**
	 * Compares ids only; a null argument throws NullPointerException.
	 */
	public boolean sameAs(EventType eventType) {
		return id==eventType.getId();
	}
	
	

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}



	/**
	 * The ranges don't overlap, so branch order doesn't matter: 14 gives 2, 25 gives 3, and
	 * negative ids or ids of 40 and up give 0.
	 */
	public static int groupOf(int id) {
		 if (id >= 0 && id < 10) {
			 return 1;
		 } else if (id < 20 && id >= 10) {
			 return 2;
		 } else if (id >= 30 && id < 40) {
			 return 4;
		 } else if (id >= 20 && id < 30) {
			 return 3;
		 }
		return 0;
	}
	
	/**
	 * Only exactly 1 counts as set; 2 or -1 are treated as unset.
	 */
	private boolean isFlagSet(int flag){
		if(flag==1)
			return true;
		else
			return false;
	}
	
}

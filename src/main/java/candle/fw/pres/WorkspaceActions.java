package candle.fw.pres;

import candle.kjr.util.SoundManager;

/**
 * The base actions of a CNP window, with the ResourceGroup key of each, and the
 * layout of its menu bar and tool bar.
 */
public class WorkspaceActions
{
	/**
	 * IDS and KEYS pair by index (for example, IDS[1] 105 goes with KEYS[1] "SAVE"). Both must
	 * keep the same length and order.
	 */
	private static final int[] IDS = {
		0, 105, 110, 113, 114, 116, 117, 120, 125, 126, 200, 240,
		250, 260, 270, 280, 285, 25, 26, 50, 51, 400, 405, 410,
		415, 420, 431, 432, 433, 434, 450, 296, 305, 310, 365, 360,
		315, 30, 60, 300, 900, 3600, 325, 340, 345, 355
	};

	/** the ResourceGroup key of each action of IDS */
	private static final String[] KEYS = {
		"NEW_WINDOW", "SAVE", "SAVE_AS", "DELETE_SERVER_COPY", "DELETE_WORKSPACE",
		"PRINT", "PRINT_PREVIEW", "CLOSE_WINDOW", "EXIT", "TRACE_OPTIONS",
		"PROPERTIES", "HISTORY_CONFIG", "USER_ADMIN", "QUERIES", "WORKFLOW_EDITOR",
		"SITUATIONS", "MANAGED_SYSTEM_LISTS", "BACK", "BACK_LIST", "FORWARD",
		"FORWARD_LIST", "HELP_CONTENTS", "HELP_INDEX", "HELP_TOUR", "HELP_USERS",
		"HELP_PRODUCT_INFO", "HELP_FAQ", "HELP_SUPPORT", "HELP_CANDLE", "HELP_ELEARNING",
		"ABOUT", "SHOW_TOOLBAR", "SHOW_VIEW_TOOLBARS", "SHOW_STATUSBAR", "SHOW_NAVIGATOR",
		"MUTE_SOUND", "REFRESH", "REFRESH_30", "REFRESH_60", "REFRESH_300",
		"REFRESH_900", "REFRESH_3600", "REFRESH_OFF", "PAUSE_REFRESH", "RESUME_REFRESH",
		"CANCEL_REQUESTS"
	};

/**
 * Puts the base actions into the dispatcher, each listened to by it, in their
 * initial states: no history yet, auto refresh off, the editors that need a
 * permission off until the workspace enables them, navigator shown, the bars
 * shown and the sounds muted as the workplace keeps them. Pause/resume (335) wears the look of 340
 * while auto refresh runs, that of 345 while it is paused.
 */
	public static void initBaseActions(ActionDispatcher dispatcher)
	{
		for (int i = 0; i < IDS.length; i++)
			dispatcher.addAction(new ActionAdapter(dispatcher, IDS[i], new ResourceGroup(KEYS[i])));
		// 335 shares the very ResourceGroup of 340, so 340 must be added before it.
		dispatcher.addAction(new ActionAdapter(dispatcher, 335, dispatcher.getAction(340).getResourceGroup()));
		// The history actions (25, 26, 50, 51) start disabled, as do pause/resume, cancel and the
		// editors that need a permission.
		int[] disabled = { 25, 26, 50, 51, 335, 355, 240, 260, 270, 280 };
		for (int i = 0; i < disabled.length; i++)
			dispatcher.getAction(disabled[i]).setEnabled(false);
		// Auto refresh starts off (325), and the navigator starts shown (365).
		dispatcher.getAction(325).setSelected(true);
		dispatcher.getAction(365).setSelected(true);
		Workplace workplace = Workplace.getWorkplace();
		// Only an explicit FALSE hides a bar. A preference that was never saved counts as shown.
		dispatcher.getAction(296).setSelected(!Boolean.FALSE.equals(workplace.getProperty("-19000")));
		dispatcher.getAction(310).setSelected(!Boolean.FALSE.equals(workplace.getProperty("-19001")));
		dispatcher.getAction(305).setSelected(!Boolean.FALSE.equals(workplace.getProperty("-19002")));
		// Only an explicit TRUE mutes. The sound manager is muted before any event plays.
		boolean muted = Boolean.TRUE.equals(workplace.getProperty("-19004"));
		SoundManager.setMuteSound(muted);
		dispatcher.getAction(360).setSelected(muted);
		// While muted, 360 wears the SOUND_MUTED texts and icon.
		if (muted)
			dispatcher.getAction(360).setResourceGroup(new ResourceGroup("SOUND_MUTED"));
	}

/**
 * @return a new menu bar definition: File, Edit, View, Workspace ("KFW014", which
 *         the workspace fills with the workspaces of the selected item) and Help.
 */
	public static MenuDefinition getBaseMenuDefinition()
	{
		MenuDefinition bar = new MenuDefinition();
		MenuDefinition menu = bar.addMenu("FILE_MENU");
		// Each -1 in these lists becomes a separator.
		add(menu, new int[] { 0, -1, 105, 110, 114, 113, -1, 116, 117, -1, 120, 125 });
		menu = bar.addMenu("EDIT_MENU");
		add(menu, new int[] { 200, -1, 260, 280, 285, 270, 240, 250, -1, 126 });
		menu = bar.addMenu("VIEW_MENU");
		add(menu, new int[] { 25, 50, -1 });
		// The navigator and bar toggles show as selectable items, in step with their selected
		// states.
		int[] toggles = { 365, 296, 305, 310 };
		for (int i = 0; i < toggles.length; i++)
			menu.addSelectableAction(toggles[i]);
		menu.addSeparator();
		menu.addAction(315);
		MenuDefinition refresh = menu.addMenu("REFRESH_MENU");
		// The refresh intervals and Off sit in their own submenu.
		int[] intervals = { 30, 60, 300, 900, 3600, 325 };
		for (int i = 0; i < intervals.length; i++)
			refresh.addSelectableAction(intervals[i]);
		add(menu, new int[] { 335, 355, -1 });
		menu.addSelectableAction(360);
		// KFW014 is left empty here; the workspace fills it.
		bar.addMenu("KFW014");
		menu = bar.addMenu("HELP_MENU");
		add(menu, new int[] { 400, 405, 410, 415, 420, -1, 431, 432, 433, 434, -1, 450 });
		return bar;
	}

/**
 * @return a new tool bar definition, to which the workspace adds its adapter tools.
 */
	public static ActionListDefinition getBaseToolBarDefinition()
	{
		ActionListDefinition toolBar = new ActionListDefinition();
		int[] actions = { 25, 26, 50, 51, -1, 0, 105, 116, -1, 315, 335, 355, -1, 200, 260, 280, 240 };
		for (int i = 0; i < actions.length; i++)
		{
			// A negative entry becomes a separator, as in the menus.
			if (actions[i] < 0)
				toolBar.addSeparator();
			else
				toolBar.addAction(actions[i]);
		}
		return toolBar;
	}

/**
 * Adds the actions to the menu, a separator for each -1.
 */
	private static void add(MenuDefinition menu, int[] actions)
	{
		for (int i = 0; i < actions.length; i++)
		{
			if (actions[i] < 0)
				menu.addSeparator();
			else
				menu.addAction(actions[i]);
		}
	}
}

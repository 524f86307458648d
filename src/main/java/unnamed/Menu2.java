/*
 * Runs the party's pause menu, the shop and the cultivation (buff) tree on a fixed 240x320 panel.
 * Each frame the owner calls handleInput, then update, then paint. handleInput and update switch
 * on menuState (0 equipment, 1 skills, 2 potions, 3 jade world, 4 quests, 5 system, 6 panel
 * animation, 7 shop, 8 buffs) and then on that page's own sub-state. Every popup goes through
 * openPanel or closePanel, which park the page in state 6 while animatePanel resizes the box, then
 * restore previousState. Heroes, the item bag, gold, buffs and quests are static GameCanvas data
 * edited in place, and open, open(int) or openShop must run first to load images and build
 * cursors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds all menu state. The owner polls finished to know when to close the menu, and
 * images stay loaded until releaseImages nulls them.
 */
public class Menu2 {
	public static final String[] levelExpLabels = { "等级", "经验" };
	public static final String[] statNames = { "生命", "真气", "攻击", "防御", "魔攻", "魔防", "暴击", "躲避" };
	public static final String[] equipTypeNames = { "武器", "防具", "饰品", "帽子", "鞋子" };
	public static final String[] mainMenuLabels = { "保存游戏", "读取游戏", "游戏设置", "游戏关于", "游戏帮助", "回主菜单" };
	/**
	 * Indexed by ItemStats.stage, so stage 0 draws an empty string and stages 1 to 3 draw their
	 * labels.
	 */
	public static final String[] stageNames = { "", "一段", "二段", "三段" };
	/**
	 * The popup index equipActionIndex selects from these: 0 equips and 1 cancels, matching the
	 * switch in handleEquipMenu.
	 */
	public static final String[] equipCancelLabels = { "装备", "取消" };
	public static final String[] levelUseLabels = { "升级", "使用" };
	public static final String[] levelOnlyLabels = { "升级" };
	public static final String[] useOnlyLabels = { "使用" };
	public static final String[] useBackLabels = { "使用", "返回" };
	public static final String[] okBackLabels = { "确定", "返回" };
	public static final String[] upgradeBackLabels = { "升级", "返回" };
	/**
	 * Order matters: upgradeActionIndex 0 buys one level, 1 buys every level up to the maximum,
	 * and 2 leaves, both in handleBuffMenu and in the cost shown by drawBuffUpgrade.
	 */
	public static final String[] upgradeMaxLeaveLabels = { "升级", "升满级", "离开" };
	public static final String[] shopLabels = { "购买", "出售", "离开" };
	/**
	 * Only the first entry is drawn in this class, as the price caption under the shop grid.
	 */
	public static final String[] priceCountLabels = { "单价：", "持有数：" };
	public static final Directive whiteStyle = new Directive(16777215, 0, (byte) 0);
	/**
	 * Text style passed to every ScrollReel detail box and to the about and help dialogs.
	 */
	public static final Directive darkRedStyle = new Directive(4856832, 0, (byte) 0);
	/**
	 * Read with tickCounter % 5, so only the first five entries are used. The mirrored read
	 * (length - 1 - tick % 5) gives the opposite phase, so the left and right arrows move apart
	 * and together.
	 */
	public static final byte[] arrowBounce = { 1, 1, 1, -1, -1, -1 };
	/**
	 * Read with tickCounter % 8, which gives cursor frames 0,0,0,1,1,1,2,2. The cursor images hold
	 * three frames side by side (width / 3).
	 */
	public static final byte[] selectFrames = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	/**
	 * Read with tickCounter % 15. It is the vertical bob of tab icon 3, and it is also the frame
	 * index into the four-frame pointer image on the buff page.
	 */
	public static final byte[] waveFrames = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1 };
	/**
	 * System-page list built from mainMenuLabels in open. Its selected index picks the system
	 * action.
	 */
	Menu listMenu;
	/**
	 * Grid cursor over the bag's equipment of the type in the hero's chosen slot. It is rebuilt by
	 * createEquipCursor whenever that list may change.
	 */
	GridCursor equipCursor;
	/**
	 * Index into the bag list under equipCursor. It is only meaningful while equipState is 1 or
	 * later.
	 */
	int equipIndex;
	/**
	 * Result of the last equip attempt. It is false when the hero's level is below the item's
	 * required level, and it picks the text shown in equipState 3.
	 */
	boolean equipOk;
	/**
	 * Colour array handed to the font for the caption on the jade-world page.
	 */
	public static final int[] textColors = { -19454, -19454, -19454, -12792, -12792, -12792, -329711, -329711, -329711,
			-4589294, -11337959, -11337959, -11337959, -11337959, -11337959 };
	/**
	 * Animated sprite for the jade-world page. It is static, so loadImages and releaseImages on
	 * any instance replace or clear it.
	 */
	public static ActionFile sprites;
	/**
	 * Frame counter for the jade sprite. update loops it from 0 to animFrameMax inclusive.
	 */
	public int animFrame;
	public int animFrameMax;
	/**
	 * Four-row, eight-column cursor over the first potion list. It is resized to the potion count
	 * after every use.
	 */
	GridCursor potionCursor;
	int potionIndex;
	/**
	 * Set by usePotion when the last potion of the entry was consumed. handlePotionMenu then
	 * returns to the grid instead of showing a message.
	 */
	public boolean itemUsedUp;
	/**
	 * Set by usePotion when a permanent stat bonus was applied. It makes the result panel show
	 * statusText instead of the failure text.
	 */
	public boolean hasEffect;
	public String statusText;
	/**
	 * Current rectangle of the animated popup, in panel coordinates. animatePanel changes it every
	 * frame.
	 */
	int panelX;
	int panelY;
	int panelW;
	int panelH;
	/**
	 * Target rectangle the popup grows to. Popup text is laid out against these values, not
	 * against the animated box.
	 */
	int contentX;
	int contentY;
	int contentW;
	int contentH;
	/**
	 * Position the popup started from. Closing shrinks back toward it.
	 */
	int startX;
	int startY;
	int animStep;
	/**
	 * True when no open or close animation is pending. Popups that hold numbers draw their
	 * contents only when this is true.
	 */
	boolean panelReady = true;
	boolean closing;
	/**
	 * 0 opens vertically from a centre line; 2 grows from a 5x5 box. Other values leave the panel
	 * unchanged, so state 6 would never finish.
	 */
	int animMode;
	/**
	 * Page state saved by startPanelAnimation. State 6 returns to it and also uses it to choose
	 * which page to draw under the animating frame.
	 */
	public int previousState;
	GameCanvas gameCanvas;
	Hero[] heroes;
	/**
	 * Stats compared against the hero in drawHeroStats: the equipped item in equipState 0, the bag
	 * item under the cursor in state 1.
	 */
	ItemStats equipPreview;
	ItemStats shopPreview;
	public boolean finished;
	public boolean menuActive;
	public int menuState;
	public int systemState;
	public int equipState;
	public int skillState;
	public int shopType;
	/**
	 * When true the shop was opened straight into the buy list. Backing out of that list finishes
	 * the menu instead of showing the buy/sell/leave options.
	 */
	public boolean shopOnly;
	private int shopOption;
	private int shopCursor;
	/**
	 * Amount in the quantity popup. Buying keeps it in 1..99; selling keeps it in 0..owned count.
	 */
	private int quantity;
	/**
	 * Recomputed every update from currentShopPrice and quantity. buySelected and sellSelected
	 * charge or credit exactly this amount.
	 */
	private int totalPrice;
	private boolean purchaseOk;
	private boolean sellOk;
	/**
	 * Buying fills this with new entries of count 1. Selling fills it with the bag's own entry
	 * objects, so their counts are the bag's counts. It must be emptied before it is refilled,
	 * because both loaders append.
	 */
	private Vector shopItems = new Vector();
	public int shopState;
	ScrollReel shopDetail;
	/**
	 * Top-left corners, relative to the panel, of the 24 cultivation slots. Each slot is treated
	 * as 16x16 by the hover test, the level digits and drawBuffLinks.
	 */
	int[][] slotPositions = { { 80, 45 }, { 56, 71 }, { 104, 71 }, { 40, 97 }, { 72, 97 }, { 104, 97 }, { 136, 85 },
			{ 40, 123 }, { 72, 123 }, { 104, 123 }, { 136, 111 }, { 56, 149 }, { 104, 149 }, { 136, 137 },
			{ 80, 175 }, { 128, 166 }, { 163, 61 }, { 189, 61 }, { 163, 93 }, { 189, 93 }, { 163, 125 }, { 189, 125 },
			{ 163, 157 }, { 189, 157 } };
	/**
	 * Maps a drawn slot to a buff index. hoverSlotIndex returns the slot index and uses it
	 * directly as the buff index, so a non-identity order here would make hover and drawing
	 * disagree.
	 */
	int[] buffOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };
	ScrollReel equipDetail;
	/**
	 * Absolute canvas position of the buff-page pointer. It moves 10 px per key press and starts
	 * at the centre of slot 0.
	 */
	public int cursorX;
	public int cursorY;
	/**
	 * Slot under the pointer, refreshed each update on the buff page. It is -1 when the pointer is
	 * over no slot.
	 */
	public int selectedSlot;
	/**
	 * Buff page sub-state: 0 pointer, 1 upgrade popup, 2 result message, 3 offer to recharge.
	 */
	public int buffState;
	private boolean upgradeOk;
	private int upgradeActionIndex;
	private String upgradeMessage;
	private String useMessage;
	ScrollReel buffDetail;
	public int potionState;
	ScrollReel potionDetail;
	private Menu skillMenu;
	ScrollReel skillDetail;
	ScrollReel skillUpgradeDetail;
	private Menu questMenu;
	public int questIndex;
	ScrollReel questDetail;
	/**
	 * The skill, quest, potion or shop entry whose description the open page's detail box holds. The
	 * box is rebuilt only when another one is selected, so a long description can scroll.
	 */
	Object detailItem;
	/**
	 * Skill icon strip of nine frames. The buff page also uses its frame size for buff icons.
	 */
	private Image skillIcons;
	public int skillIndex;
	boolean skillUpgradeOk;
	public int skillActionIndex;
	public int equipActionIndex;
	public int potionActionIndex;
	public int heroIndex;
	public int skillHeroIndex;
	public int skillTargetIndex;
	public int potionTargetIndex;
	/**
	 * Frame of the equipment page hero sprite, looped over action 2's frame count set by
	 * resetSpriteAnim.
	 */
	public int spriteFrame;
	public int spriteFrameMax;
	/**
	 * Canvas and panel are both set to 240x320, so every centring offset (canvas - panel) >> 1 is
	 * 0 and panel coordinates equal canvas coordinates.
	 */
	public int canvasWidth;
	public int canvasHeight;
	public int panelWidth;
	public int panelHeight;
	private Image titleBarImage;
	private Image edgeImage;
	private Image tabFrame;
	private Image tabFrameSelected;
	private Image tabIcons;
	private Image cornerImage;
	private Image statBarEnd;
	private Image listBarEnd;
	private Image greenDigits;
	private Image arrowImage;
	private Image greenArrow;
	private Image redArrow;
	private Image redDigits;
	private Image numberFont;
	private Image slashImage;
	private Image dashImage;
	private Image greenDash;
	private Image redDash;
	private Image scrollThumb;
	private Image jadeImage;
	private Image slotImage;
	private Image slotCursor;
	private Image shieldImage;
	private Image arrowLineImage;
	private Image bloodBar;
	private Image equipIcons;
	private Image smallStatIcons;
	private Image levelIcon;
	private Image potionIcons;
	private Image[] heroHeadImages;
	private Image heroSelect;
	private Image targetMark;
	private Image[] starImages;
	private Image buffIconsLit;
	private Image buffIconsDim;
	private Image pointerImage;
	private Image quantityArrow;
	private Image coinIcon;
	private Image confirmIcon;
	private Image backIcon;
	private Image softKeyFrame;
	/**
	 * Height of titleBarImage, stored by drawMainPanel and used as the top margin by every page
	 * painter.
	 */
	int topBarHeight;

	/**
	 * Reads GameCanvas.instance, so the canvas must exist before this object is built. No images
	 * are loaded until open or openShop.
	 */
	public Menu2() {
		this.finished = false;
		this.gameCanvas = GameCanvas.instance;
		this.canvasWidth = 240;
		this.panelWidth = 240;
		this.canvasHeight = 320;
		this.panelHeight = 320;
	}

	/**
	 * Per-frame logic for animations and derived values. It never reads keys; input is handled
	 * separately in handleInput.
	 */
	public void update() {
		switch (this.menuState) {
		case 0:
			// Counts 0..spriteFrameMax and then restarts. With a frame count of 4 the sequence is
			// 0,1,2,3,4,0.
			if (this.spriteFrame < this.spriteFrameMax) {
				this.spriteFrame++;
			} else {
				this.spriteFrame = 0;
			}
			if (this.menuActive) {
				if (this.equipState == 0) {
					// While choosing a slot, the preview is the item already worn there. The stats
					// column therefore shows no green or red change.
					this.equipPreview = currentEquipped();
					this.equipCursor.recalculate();
				} else if (this.equipState == 1) {
					// While browsing the bag, the preview follows the cursor, so drawHeroStats
					// shows what equipping that item would change.
					this.equipCursor.recalculate();
					this.equipIndex = this.equipCursor.getCursor();
					this.equipPreview = selectedEquipStats();
				}
				if (this.equipDetail != null) {
					this.equipDetail.tick();
				}
			}
			break;
		case 1:
			if (this.skillState == 0) {
				// The list is rebuilt each frame for the hero highlighted by left/right, so it
				// always belongs to that hero. The detail is cleared so no description shows
				// before a list is entered.
				buildSkillMenu(skillHero().activeSkills);
				this.skillDetail = null;
			} else if ((this.skillState == 1) && (this.skillMenu != null)) {
				// Keeps skillIndex in step with the list selection so selectedSkill and the popups
				// read the highlighted skill.
				this.skillIndex = this.skillMenu.getSelected();
			}
			if (this.skillMenu != null) {
				this.skillMenu.refreshSelected();
			}
			if (this.skillDetail != null) {
				this.skillDetail.tick();
			}
			if (this.skillUpgradeDetail != null) {
				this.skillUpgradeDetail.tick();
			}
			break;
		case 2:
			if (this.potionState == 0) {
				// Potions can be used up from other states, so the cursor is resized to the
				// current count every frame before potionIndex is read.
				this.potionCursor.recalculate();
				this.potionCursor.setHeight(GameCanvas.itemBag.itemSlots[0].size());
				this.potionIndex = this.potionCursor.getCursor();
			}
			if (this.potionDetail != null) {
				this.potionDetail.tick();
			}
			break;
		case 3:
			if (this.animFrame < this.animFrameMax) {
				this.animFrame++;
			} else {
				this.animFrame = 0;
			}
			break;
		case 4:
			if (this.questMenu != null) {
				this.questMenu.refreshSelected();
				this.questIndex = this.questMenu.getSelected();
			}
			if (this.questDetail != null) {
				this.questDetail.tick();
			}
			break;
		case 5:
			// The about and help dialogs belong to GameCanvas, so their scrolling is advanced from
			// here while the system page is shown.
			if (GameCanvas.instance.dialog != null) {
				GameCanvas.instance.dialog.tick();
			}
			break;
		case 6:
			// Animates the popup each frame until panelReady. The frame after that, control
			// returns to the page that opened or closed it.
			if (!this.panelReady) {
				animatePanel();
			} else {
				this.menuState = this.previousState;
			}
			break;
		case 7:
			// Buying charges the full unit price times quantity. Selling pays a tenth of the
			// product, rounded down after multiplying: price 55 and quantity 3 give 165 / 10 = 16.
			if (this.shopState == 3) {
				this.totalPrice = currentShopPrice() * this.quantity;
			} else if (this.shopState == 4) {
				this.totalPrice = currentShopPrice() * this.quantity / 10;
			}
			if (this.shopGrid != null) {
				this.shopGrid.recalculate();
			}
			if (this.shopDetail != null) {
				this.shopDetail.tick();
			}
			break;
		case 8:
			// The hover slot follows the pointer. A detail box is built only when the hovered node
			// changes or none exists, so its scroll is not restarted every frame, and it is dropped
			// as soon as the pointer leaves all slots.
			this.selectedSlot = hoverSlotIndex();
			if (this.selectedSlot != -1) {
				if ((GameCanvas.buffs[this.selectedSlot] != this.detailItem) || (this.buffDetail == null)) {
					showBuffDetail(GameCanvas.buffs[this.selectedSlot]);
				}
			} else {
				showBuffDetail(null);
			}
			if ((this.menuActive) && (this.buffDetail != null)) {
				this.buffDetail.tick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Grid for the current buy or sell list. It is built by loadShopItems or loadSellItems as four
	 * visible rows of eight.
	 */
	GridCursor shopGrid;

	/**
	 * Lets every locked buff (status 0) re-check its requirements. It runs on open and after each
	 * upgrade attempt, so a node can unlock as soon as another node has been raised.
	 */
	private void refreshBuffStates() {
		for (int idx = 0; idx < GameCanvas.buffs.length; idx++) {
			BuffEntry buff = GameCanvas.buffs[idx];
			if (buff.status == 0) {
				buff.checkRequirements();
			}
		}
	}

	/**
	 * Hit test of the pointer against each 16 px slot, with both edges inclusive (17 px). The
	 * first match wins. The starting pointer, slot 0 + 8, is (88, 53), inside slot 0's box
	 * [80..96] x [45..61].
	 */
	private int hoverSlotIndex() {
		int baseX = this.canvasWidth - this.panelWidth >> 1;
		int baseY = this.canvasHeight - this.panelHeight >> 1;
		for (int idx = 0; idx < this.slotPositions.length; idx++) {
			if ((this.cursorX >= baseX + this.slotPositions[idx][0])
					&& (this.cursorX <= baseX + this.slotPositions[idx][0] + 16)
					&& (this.cursorY >= baseY + this.slotPositions[idx][1])
					&& (this.cursorY <= baseY + this.slotPositions[idx][1] + 16)) {
				return idx;
			}
		}
		return -1;
	}

	// Grows or shrinks the popup panel one step per frame.
	private void animatePanel() {
		switch (this.animMode) {
		// Mode 0 opens with panelX already equal to contentX, so only the height grows, by 2 *
		// step per frame about the centre line. For centre 160 and height 40, panelY goes 160,
		// 152, 144, 136. Ready is set on the frame after it passes contentY 140, and mode 0 does
		// no snapping.
		case 0:
			if (!this.closing) {
				if (this.panelX > this.contentX) {
					this.panelX -= this.animStep;
					this.panelW += 2 * this.animStep;
				}
				// Readiness here depends only on the vertical edge reaching contentY.
				if (this.panelY > this.contentY) {
					this.panelY -= this.animStep;
					this.panelH += 2 * this.animStep;
				} else {
					this.panelReady = true;
				}
			} else if (this.panelY < this.startY - this.animStep) {
				// Closing mode 0 shrinks back toward the centre line saved in startY until less
				// than one step remains.
				this.panelY += this.animStep;
				this.panelH -= 2 * this.animStep;
			} else {
				this.panelReady = true;
				this.closing = false;
			}
			break;
		case 2:
			// Mode 2 grows the height by one step per frame and the width by two steps per frame,
			// and snaps each edge to the content box once passed. Only the horizontal edge decides
			// readiness.
			if (!this.closing) {
				if (this.panelY > this.contentY) {
					this.panelY -= this.animStep;
					this.panelH += this.animStep;
				} else {
					this.panelY = this.contentY;
					this.panelH = this.contentH;
				}
				if (this.panelX > this.contentX) {
					// With a full-width panel the step is 24: panelX goes 115, 91, 67, 43, 19, -5,
					// then snaps to 0, so the box is ready on the seventh call.
					this.panelX -= this.animStep;
					this.panelW += 2 * this.animStep;
				} else {
					this.panelX = this.contentX;
					this.panelW = this.contentW;
					this.panelReady = true;
				}
			} else {
				// Closing mode 2 shrinks toward the 5x5 start box. Readiness again depends only on
				// the horizontal edge.
				if (this.panelY < this.startY - this.animStep) {
					this.panelY += this.animStep;
					this.panelH -= this.animStep;
				}
				if (this.panelX < this.startX - this.animStep) {
					this.panelX += this.animStep;
					this.panelW -= 2 * this.animStep;
				} else {
					this.panelReady = true;
					this.closing = false;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With no page active, input moves between tabs. Otherwise it goes to the active page's
	 * handler. State 6 has no case, so no key can start a new popup while one is animating.
	 */
	public void handleInput() {
		if (!this.menuActive) {
			handleTabInput();
		} else {
			switch (this.menuState) {
			case 0:
				handleEquipMenu();
				break;
			case 1:
				handleSkillMenu();
				break;
			case 2:
				handlePotionMenu();
				break;
			// The quest page has no sub-states. Scrolling the list happens on every input call,
			// and the detail is rebuilt when the selection changes.
			case 4:
				if (this.questMenu != null) {
					this.questMenu.update();
					this.questIndex = this.questMenu.getSelected();
					if ((selectedQuest() != this.detailItem) || (this.questDetail == null))
						showQuestDetail(selectedQuest());
				}
				// Key 10 acts as back in this class: it leaves the page and returns to the tab
				// row.
				if (GameState.consumeKey(10, true)) {
					this.questIndex = 0;
					this.questDetail = null;
					this.menuActive = false;
				}
				break;
			case 5:
				handleSystemMenu();
				break;
			case 7:
				handleShopMenu();
				break;
			case 8:
				handleBuffMenu();
				break;
			default:
				break;
			}
		}
		// Runs after every dispatch, whichever branch handled the keys.
		GameState.clearKeys();
	}

	/**
	 * Left and right cycle the six tabs 0..5; states 6, 7 and 8 are never reached this way.
	 * Confirm activates the page and prepares its first sub-state.
	 */
	public void handleTabInput() {
		if (GameCanvas.isLeftPressed()) {
			this.menuState = wrap(this.menuState, 5, -1);
		} else if (GameCanvas.isRightPressed()) {
			this.menuState = wrap(this.menuState, 5, 1);
		} else if (GameCanvas.isConfirmPressed()) {
			this.menuActive = true;
			switch (this.menuState) {
			case 0:
				this.equipState = 0;
				break;
			case 1:
				this.skillHeroIndex = 0;
				break;
			case 2:
				// The potion description is built now, so the detail box is filled as soon as the
				// page opens.
				showPotionDetail(selectedPotionEntry());
				break;
			case 3:
				// The jade-world tab can be refused in three ways: while a script drives the menu,
				// before the world is unlocked, or when the party is already inside it. Each
				// refusal drops back to the tab row with a message.
				System.err.println("bScriptToMenu:" + GameCanvas.instance.scriptToMenu);
				if (GameCanvas.instance.scriptToMenu) {
					this.menuActive = false;
					GameCanvas.instance.showMessage("请按照提示操作！", (byte) 0, (byte) 0, false);
				} else if (GameCanvas.jadeWorldUnlocked) {
					if (!GameCanvas.instance.inJadeWorld) {
						try {
							// Flying is set from the script variable before the scene change. If
							// reading it throws, the trace is printed and the scene is still
							// entered.
							if (ScriptRunner.getVar("fly") == 0) {
								GameCanvas.instance.setFlying(false);
							} else {
								GameCanvas.instance.setFlying(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameCanvas.instance.enterScene("148");
					} else {
						this.menuActive = false;
						GameCanvas.instance.showMessage("您已经在玉佩界", (byte) 0, (byte) 0, false);
					}
				} else {
					this.menuActive = false;
					GameCanvas.instance.showMessage("剧情未开启", (byte) 0, (byte) 0, false);
				}
				break;
			case 4:
				showQuestDetail(selectedQuest());
				break;
			default:
				break;
			}
		} else if (GameState.consumeKey(10, true)) {
			releaseImages();
			this.finished = true;
		}
	}

	/**
	 * Equipment page sub-states: 0 picks hero and slot, 1 browses matching bag items, 2 shows the
	 * equip/cancel popup, 3 shows the result.
	 */
	private void handleEquipMenu() {
		switch (this.equipState) {
		case 0:
			if (GameState.consumeKey(10, true)) {
				this.equipPreview = null;
				this.equipDetail = null;
				this.menuActive = false;
				return;
			}
			if (GameCanvas.isLeftPressed()) {
				// Changing hero restarts the sprite animation, because each hero's action 2 may
				// have a different frame count.
				this.heroIndex = wrap(this.heroIndex, this.heroes.length - 1, -1);
				resetSpriteAnim();
			} else if (GameCanvas.isRightPressed()) {
				this.heroIndex = wrap(this.heroIndex, this.heroes.length - 1, 1);
				resetSpriteAnim();
			} else if (GameCanvas.isUpPressed()) {
				// Up and down cycle the five slots 0..4, the same indices as equipTypeNames and
				// hero.equipped.
				this.heroes[this.heroIndex].slotIndex = wrap(this.heroes[this.heroIndex].slotIndex, 4, -1);
			} else if (GameCanvas.isDownPressed()) {
				this.heroes[this.heroIndex].slotIndex = wrap(this.heroes[this.heroIndex].slotIndex, 4, 1);
			}
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// The cursor is rebuilt for the chosen slot's item type before browsing, so the
				// grid size matches that list.
				createEquipCursor();
				this.equipState = 1;
			}
			break;
		case 1: {
			Hero hero = currentHero();
			Vector vector = GameCanvas.itemBag.getEffects(hero.slotTypes[hero.slotIndex]);
			if (GameState.consumeKey(10, true)) {
				this.equipIndex = 0;
				this.equipCursor.cursor = 0;
				this.equipState = 0;
				return;
			}
			// With no matching items only back works. This keeps state 2 from being entered with
			// an empty list, which selectedEquipEntry relies on.
			if (vector.isEmpty())
				return;
			this.equipCursor.moveCursor();
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// Popup centred on the panel, 60 px wide (panelWidth / 4) and 64 px tall
				// (panelHeight / 5), opening vertically.
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth / 4, this.panelHeight / 5, 0);
				this.equipState = 2;
			}
			break;
		}
		case 2: {
			Hero hero = currentHero();
			ItemEntry entry = selectedEquipEntry();
			if (GameCanvas.isUpPressed()) {
				this.equipActionIndex = wrap(this.equipActionIndex, equipCancelLabels.length - 1, -1);
			} else if (GameCanvas.isDownPressed()) {
				this.equipActionIndex = wrap(this.equipActionIndex, equipCancelLabels.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				switch (this.equipActionIndex) {
				case 0:
					// The only equip rule checked here is the hero's level against the item's
					// required level. The result panel reports either case.
					if (entry.entry.requiredLevel <= hero.currentLevel) {
						this.equipOk = true;
						hero.equipItem(hero.slotIndex, entry.entry);
					} else {
						this.equipOk = false;
					}
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					// The cursor is rebuilt after equipping so its size follows the bag list as it
					// now stands.
					createEquipCursor();
					this.equipState = 3;
					return;
				case 1:
					// Cancelling sets equipState to 1 at once, but menuState stays 6 until the
					// shrink animation finishes.
					closePanel();
					this.equipActionIndex = 0;
					this.equipState = 1;
					return;
				default:
					return;
				}
			} else if (GameState.consumeKey(10, true)) {
				closePanel();
				this.equipActionIndex = 0;
				this.equipState = 1;
			}
			break;
		}
		case 3:
			// Confirm or back dismisses the result and returns to the bag grid.
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(10, true))) {
				closePanel();
				this.equipActionIndex = 0;
				this.equipState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Skill page sub-states: 0 picks hero, 1 browses skills, 2 action popup, 3 upgrade
	 * confirmation, 4 upgrade result, 5 heal target choice, 6 failure message.
	 */
	private void handleSkillMenu() {
		switch (this.skillState) {
		case 0:
			if (GameCanvas.isLeftPressed()) {
				this.skillHeroIndex = wrap(this.skillHeroIndex, this.heroes.length - 1, -1);
			} else if (GameCanvas.isRightPressed()) {
				this.skillHeroIndex = wrap(this.skillHeroIndex, this.heroes.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				this.skillIndex = 0;
				// selectedSkill is null when the highlighted hero has no skills, so the list is
				// never entered empty.
				if (selectedSkill() != null) {
					buildSkillMenu(skillHero().activeSkills);
					this.skillState = 1;
				} else {
					GameCanvas.instance.showMessage("无可使用技能", (byte) 0, (byte) 0, false);
				}
			} else if (GameState.consumeKey(10, true)) {
				this.skillHeroIndex = 0;
				this.menuActive = false;
			}
			break;
		case 1:
			if (GameState.consumeKey(10, true)) {
				this.skillIndex = 0;
				this.skillDetail = null;
				this.skillState = 0;
			}
			if (this.skillMenu != null) {
				this.skillMenu.update();
				this.skillIndex = this.skillMenu.getSelected();
				if ((selectedSkill() != this.detailItem) || (this.skillDetail == null))
					showSkillDetail(selectedSkill());
				if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
					// A skill with no remaining levels gets the cannot-use message, and no popup
					// opens for it.
					if (selectedSkill().remainingLevels <= 0) {
						GameCanvas.instance.showMessage("无法使用", (byte) 0, (byte) 0, false);
						break;
					}
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 80, 40, 0);
					this.skillActionIndex = 0;
					this.skillState = 2;
				}
				break;
			}
			return;
		case 2: {
			Item skill = selectedSkill();
			// Types 3 and up that pass isHealSkill offer upgrade (0) and use (1). Other skills
			// with levels left offer upgrade only, so index 0 always means upgrade.
			if (skill.targetType >= 3) {
				if ((skill.remainingLevels > 0) && (isHealSkill(skill))) {
					if (GameCanvas.isUpPressed()) {
						this.skillActionIndex = wrap(this.skillActionIndex, levelUseLabels.length - 1, -1);
					} else if (GameCanvas.isDownPressed()) {
						this.skillActionIndex = wrap(this.skillActionIndex, levelUseLabels.length - 1, 1);
					} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
						switch (this.skillActionIndex) {
						case 0:
							// Full-width upgrade panel 106 px tall. Its text describes the
							// next-level skill, not the current one.
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, 106, 2);
							showSkillUpgradeDetail(nextLevelSkill(skill));
							this.skillState = 3;
							break;
						case 1:
							this.skillState = 5;
							break;
						default:
							break;
						}
					}
				} else if (GameCanvas.isUpPressed()) {
					this.skillActionIndex = wrap(this.skillActionIndex, useOnlyLabels.length - 1, -1);
				} else if (GameCanvas.isDownPressed()) {
					this.skillActionIndex = wrap(this.skillActionIndex, useOnlyLabels.length - 1, 1);
				} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
					switch (this.skillActionIndex) {
					case 0:
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, 106, 2);
						showSkillUpgradeDetail(nextLevelSkill(skill));
						this.skillState = 3;
						break;
					default:
						break;
					}
				}
			} else if (skill.remainingLevels > 0) {
				if (GameCanvas.isUpPressed()) {
					this.skillActionIndex = wrap(this.skillActionIndex, levelOnlyLabels.length - 1, -1);
				} else if (GameCanvas.isDownPressed()) {
					this.skillActionIndex = wrap(this.skillActionIndex, levelOnlyLabels.length - 1, 1);
				} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
					switch (this.skillActionIndex) {
					case 0:
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, 106, 2);
						showSkillUpgradeDetail(nextLevelSkill(skill));
						this.skillState = 3;
						break;
					default:
						break;
					}
				}
			}
			// Back closes the popup from any variant and resets the highlighted option.
			if (GameState.consumeKey(10, true)) {
				closePanel();
				this.skillActionIndex = 0;
				this.skillState = 1;
			}
			break;
		}
		case 3: {
			Item skill = selectedSkill();
			Hero hero = skillHero();
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// The cost is the current skill's upgradeCost. The skill is replaced by its
				// successor at the same list position, so the list order is kept. Gold 500 with
				// cost 300 leaves 200.
				if (GameCanvas.itemBag.total >= skill.upgradeCost) {
					int index = hero.indexOfSkill(skill);
					hero.removeSkill(skill);
					hero.insertSkillAt(nextLevelSkill(skill), index);
					GameCanvas.itemBag.total -= skill.upgradeCost;
					this.skillUpgradeOk = true;
				} else {
					this.skillUpgradeOk = false;
				}
				// The result panel shows success or not enough money from skillUpgradeOk.
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
				this.skillState = 4;
			} else if (GameState.consumeKey(10, true)) {
				this.skillUpgradeOk = false;
				this.skillUpgradeDetail = null;
				this.skillActionIndex = 0;
				this.skillState = 1;
			}
			break;
		}
		case 4:
			// The hero's skill Vector now holds a different object, so the list labels are rebuilt
			// before browsing again.
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.skillUpgradeOk = false;
				this.skillUpgradeDetail = null;
				this.skillActionIndex = 0;
				buildSkillMenu(skillHero().activeSkills);
				this.skillState = 1;
			}
			break;
		case 5:
			// Left and right choose a target hero. Type 3 heals the chosen hero and type 4 heals
			// everyone, as drawSkillPage marks.
			if (GameCanvas.isLeftPressed()) {
				this.skillTargetIndex = wrap(this.skillTargetIndex, this.heroes.length - 1, -1);
			} else if (GameCanvas.isRightPressed()) {
				this.skillTargetIndex = wrap(this.skillTargetIndex, this.heroes.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				Item skill = selectedSkill();
				// MP must be strictly greater than the cost: 10 MP with a cost of 10 gives the
				// not-enough-MP message. After a successful cast the state stays 5, so the skill
				// can be cast again.
				if (skillHero().mp > skill.mpCost()) {
					// castHealSkill refuses when every hero it would heal is already at full HP.
					// In that case no MP is spent.
					if (!castHealSkill(skill)) {
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
						this.useMessage = "无法使用";
						this.skillState = 6;
						break;
					}
					skillHero().mp -= skill.mpCost();
				} else {
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.useMessage = "真气不足";
					this.skillState = 6;
				}
			} else if (GameState.consumeKey(10, true)) {
				this.skillTargetIndex = 0;
				this.skillState = 1;
			}
			break;
		case 6:
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.skillState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Potion page sub-states: 0 grid, 1 use/back popup, 2 target choice, 3 result message.
	 */
	private void handlePotionMenu() {
		switch (this.potionState) {
		case 0:
			if (GameState.consumeKey(10, true)) {
				this.menuActive = false;
			}
			// An empty potion list leaves only back working, so selectedPotion is never called on
			// an empty list.
			if (potionList().isEmpty())
				return;
			this.potionCursor.moveCursor();
			this.potionIndex = this.potionCursor.getCursor();
			if ((selectedPotionEntry() != this.detailItem) || (this.potionDetail == null))
				showPotionDetail(selectedPotionEntry());
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 80, 40, 0);
				this.potionState = 1;
			}
			break;
		case 1:
			if (GameCanvas.isUpPressed()) {
				this.potionActionIndex = wrap(this.potionActionIndex, useBackLabels.length - 1, -1);
			} else if (GameCanvas.isDownPressed()) {
				this.potionActionIndex = wrap(this.potionActionIndex, useBackLabels.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				switch (this.potionActionIndex) {
				case 0:
					// Potions that fail canUsePotion skip target choice and go straight to the
					// failure message, because hasEffect is false.
					if (canUsePotion(selectedPotion())) {
						this.potionState = 2;
						return;
					}
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.potionState = 3;
					return;
				case 1:
					this.potionActionIndex = 0;
					this.potionState = 0;
					return;
				default:
					return;
				}
			} else if (GameState.consumeKey(10, true)) {
				this.potionActionIndex = 0;
				this.potionState = 0;
			}
			break;
		case 2:
			if (GameCanvas.isLeftPressed()) {
				this.potionTargetIndex = wrap(this.potionTargetIndex, this.heroes.length - 1, -1);
			} else if (GameCanvas.isRightPressed()) {
				this.potionTargetIndex = wrap(this.potionTargetIndex, this.heroes.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// If the last potion was used, the grid is resized and shown again with no
				// message. A permanent bonus shows its message. A plain heal with potions left
				// stays on target choice for another use.
				if (usePotion(selectedPotionEntry())) {
					if (this.itemUsedUp) {
						this.itemUsedUp = false;
						this.potionCursor.setHeight(GameCanvas.itemBag.itemSlots[0].size());
						this.potionIndex = this.potionCursor.getCursor();
						showPotionDetail(selectedPotionEntry());
						this.potionState = 0;
					} else if (this.hasEffect) {
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
						this.potionState = 3;
					}
				} else {
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.potionState = 3;
				}
			} else if (GameState.consumeKey(10, true)) {
				this.potionActionIndex = 0;
				this.potionState = 0;
			}
			break;
		case 3:
			// Dismissing the message clears statusText and hasEffect, so the next use starts
			// clean, and the cursor is fitted to the current count.
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.potionActionIndex = 0;
				this.statusText = "";
				this.hasEffect = false;
				this.potionCursor.setHeight(GameCanvas.itemBag.itemSlots[0].size());
				this.potionIndex = this.potionCursor.getCursor();
				showPotionDetail(selectedPotionEntry());
				this.potionState = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Buff page: the pointer moves freely in 10 px steps, and the slot under it was already worked
	 * out by update.
	 */
	private void handleBuffMenu() {
		int baseX = this.canvasWidth - this.panelWidth >> 1;
		int baseY = this.canvasHeight - this.panelHeight >> 1;
		switch (this.buffState) {
		case 0:
			if (GameCanvas.isUpPressed()) {
				// Each move must stay strictly inside the panel. From cursorY 15 with baseY 0, up
				// moves to 5; a further up would give -5 and is ignored.
				if (this.cursorY - 10 > baseY) {
					this.cursorY -= 10;
				}
			} else if (GameCanvas.isDownPressed()) {
				if (this.cursorY + 10 < baseY + this.panelHeight) {
					this.cursorY += 10;
				}
			} else if (GameCanvas.isLeftPressed()) {
				if (this.cursorX - 10 > baseX) {
					this.cursorX -= 10;
				}
			} else if (GameCanvas.isRightPressed()) {
				if (this.cursorX + 10 < baseX + this.panelWidth) {
					this.cursorX += 10;
				}
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// Locked nodes and nodes at maxLevel get a message panel. Otherwise the 120x90
				// upgrade popup opens.
				if (this.selectedSlot != -1) {
					BuffEntry buff = GameCanvas.buffs[this.selectedSlot];
					if (buff.status == 0) {
						this.upgradeOk = false;
						this.upgradeMessage = "修为未开启";
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
						this.buffState = 2;
					} else if (buff.level < buff.template.count) {
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 120, 90, 0);
						this.buffState = 1;
					} else {
						this.upgradeOk = false;
						this.upgradeMessage = "等级已满";
						openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
						this.buffState = 2;
					}
				}
			} else if (GameState.consumeKey(10, true)) {
				// Back puts the pointer on slot 0's centre for next time and finishes. Images are
				// not released on this path.
				this.cursorX = baseX + this.slotPositions[0][0] + 8;
				this.cursorY = baseY + this.slotPositions[0][1] + 8;
				this.finished = true;
			}
			break;
		case 1:
			if (GameCanvas.isUpPressed()) {
				this.upgradeActionIndex = wrap(this.upgradeActionIndex, upgradeMaxLeaveLabels.length - 1, -1);
			} else if (GameCanvas.isDownPressed()) {
				this.upgradeActionIndex = wrap(this.upgradeActionIndex, upgradeMaxLeaveLabels.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// Cost is recomputed before it is read, so it matches the node's current level.
				if (GameCanvas.buffs[this.selectedSlot].status != 0) {
					GameCanvas.buffs[this.selectedSlot].updateCost();
					BuffEntry buff = GameCanvas.buffs[this.selectedSlot];
					int dummy = 0;
					switch (this.upgradeActionIndex) {
					case 0: {
						// One level: the cost is paid only if affordable; the level, cost and the
						// buff passed to addBuff are updated together. Without gold, a recharge
						// prompt appears when charging is enabled, otherwise the not-enough-money
						// message.
						int cost = buff.requirements;
						if (GameCanvas.itemBag.total >= cost) {
							GameCanvas.buffs[this.selectedSlot].level++;
							GameCanvas.buffs[this.selectedSlot].updateCost();
							GameCanvas.itemBag.total -= cost;
							GameCanvas.addBuff(GameCanvas.buffs[this.selectedSlot]);
							this.upgradeOk = true;
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 2;
						} else if (GameCanvas.chargeEnabled) {
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 3;
						} else {
							this.upgradeMessage = "金钱不足";
							this.upgradeOk = false;
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 2;
						}
						// Each attempt, paid or not, re-checks locked nodes.
						refreshBuffStates();
						break;
					}
					case 1: {
						// Cost to max for kinds below 16 is the sum of baseCost * (1 + 4 * lvl)
						// over the remaining levels. With baseCost 10, level 2, max 4 that is 90 +
						// 130 = 220. Kinds 16 and up pay a flat baseCost per level: 10 * 2 = 20.
						int cost = 0;
						if (buff.template.hp < 16) {
							for (int lvl = buff.level; lvl < buff.template.count; lvl++) {
								cost += buff.template.respawnTime + buff.template.respawnTime * lvl * 4;
							}
						} else {
							cost = buff.template.respawnTime * (buff.template.count - buff.level);
						}
						if (GameCanvas.itemBag.total >= cost) {
							// The level jumps straight to maxLevel, cast to short to fit the
							// field.
							GameCanvas.buffs[this.selectedSlot].level = (short) buff.template.count;
							GameCanvas.buffs[this.selectedSlot].updateCost();
							GameCanvas.itemBag.total -= cost;
							GameCanvas.addBuff(GameCanvas.buffs[this.selectedSlot]);
							this.upgradeOk = true;
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 2;
						} else if (GameCanvas.chargeEnabled) {
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 3;
						} else {
							this.upgradeMessage = "金钱不足";
							this.upgradeOk = false;
							openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
							this.buffState = 2;
						}
						refreshBuffStates();
						break;
					}
					case 2:
						this.buffState = 0;
						break;
					default:
						break;
					}
				}
			} else if (GameState.consumeKey(10, true)) {
				this.upgradeActionIndex = 0;
				this.buffState = 0;
			}
			break;
		case 2:
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.upgradeActionIndex = 0;
				this.buffState = 0;
			}
			break;
		case 3:
			// The recharge prompt accepts only key 9, not the general confirm. It opens the charge
			// screen with type 3; back just closes the prompt.
			if (GameState.consumeKey(9, true)) {
				this.buffState = 0;
				this.upgradeActionIndex = 0;
				GameCanvas.instance.openCharge((byte) 3);
			} else if (GameState.consumeKey(10, true)) {
				this.buffState = 0;
				this.upgradeActionIndex = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shop sub-states: 0 buy/sell/leave options, 1 buy grid, 2 sell grid, 3 buy quantity, 4 sell
	 * quantity, 5 buy result, 6 sell result, 7 recharge prompt.
	 */
	private void handleShopMenu() {
		switch (this.shopState) {
		case 0:
			if (GameCanvas.isUpPressed()) {
				this.shopOption = wrap(this.shopOption, shopLabels.length - 1, -1);
			} else if (GameCanvas.isDownPressed()) {
				this.shopOption = wrap(this.shopOption, shopLabels.length - 1, 1);
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				switch (this.shopOption) {
				case 0:
					// Both loaders append to shopItems, which is why every path back to the
					// options empties it first.
					loadShopItems((byte) this.shopType);
					this.shopState = 1;
					break;
				case 1:
					// Selling needs at least one owned item. Otherwise a message is shown and the
					// options stay open.
					if (loadSellItems()) {
						this.shopState = 2;
					} else {
						GameCanvas.instance.showMessage("无可出售物品", (byte) 0, (byte) 0, false);
					}
					break;
				case 2:
					releaseImages();
					this.finished = true;
					break;
				default:
					break;
				}
				// Builds the detail for the first item of a freshly loaded list, or clears it when
				// the list is empty.
				showShopDetail(currentShopItem());
			} else if (GameState.consumeKey(10, true)) {
				releaseImages();
				this.finished = true;
			}
			break;
		case 1:
			this.shopGrid.moveCursor();
			this.shopCursor = this.shopGrid.getCursor();
			this.shopPreview = currentShopEquipStats();
			if ((currentShopItem() != this.detailItem) || (this.shopDetail == null))
				showShopDetail(currentShopItem());
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 120, 64, 0);
				// Buying starts at one unit, priced at once: update does not price it until the
				// popup has opened.
				this.quantity = 1;
				this.totalPrice = currentShopPrice();
				this.shopState = 3;
			} else if (GameState.consumeKey(10, true)) {
				this.shopItems.removeAllElements();
				this.shopCursor = 0;
				this.shopDetail = null;
				this.shopPreview = null;
				if (this.shopOnly) {
					this.finished = true;
				} else {
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth / 4, 64, 0);
					this.shopState = 0;
				}
			}
			break;
		case 2:
			if (GameState.consumeKey(10, true)) {
				this.shopItems.removeAllElements();
				this.shopCursor = 0;
				this.shopDetail = null;
				this.shopPreview = null;
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 120, 64, 0);
				this.shopState = 0;
			}
			if (this.shopItems.isEmpty())
				return;
			this.shopGrid.moveCursor();
			this.shopCursor = this.shopGrid.getCursor();
			this.shopPreview = currentShopEquipStats();
			if ((currentShopItem() != this.detailItem) || (this.shopDetail == null))
				showShopDetail(currentShopItem());
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 120, 64, 0);
				// Priced at once, as buying is.
				this.totalPrice = currentShopPrice() * this.quantity / 10;
				this.shopState = 4;
			}
			break;
		case 3:
			if (GameCanvas.isUpPressed()) {
				if (this.quantity > 1) {
					this.quantity--;
				}
			} else if (GameCanvas.isDownPressed()) {
				if (this.quantity < 99) {
					this.quantity++;
				}
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// buySelected charges totalPrice for the quantity shown. With too little gold,
				// charging on offers a recharge, otherwise a failure message is shown.
				if (buySelected()) {
					this.purchaseOk = true;
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.shopState = 5;
				} else if (GameCanvas.chargeEnabled) {
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.shopState = 7;
				} else {
					this.purchaseOk = false;
					openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
					this.shopState = 5;
				}
			} else if (GameState.consumeKey(10, true)) {
				this.totalPrice = 0;
				this.quantity = 0;
				this.shopState = 1;
			}
			break;
		case 4:
			if (GameCanvas.isUpPressed()) {
				// Selling can go down to 0. A quantity of 0 gives totalPrice 0, which sellSelected
				// refuses, and the sell-failed text is shown.
				if (this.quantity > 0) {
					this.quantity--;
				}
			} else if (GameCanvas.isDownPressed()) {
				if (this.quantity < currentShopCount()) {
					this.quantity++;
				}
			} else if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				if (sellSelected()) {
					// The sold entry may have been removed from the list, so the grid is resized
					// to the new list length.
					this.shopGrid.setHeight(this.shopItems.size());
					this.sellOk = true;
				} else {
					this.sellOk = false;
				}
				openPanel(this.panelWidth >> 1, this.panelHeight >> 1, this.panelWidth, GameState.mainFont.getCharHeight() + 8, 2);
				this.shopState = 6;
			} else if (GameState.consumeKey(10, true)) {
				this.totalPrice = 0;
				this.quantity = 0;
				this.shopState = 2;
			}
			break;
		case 5:
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.quantity = 0;
				this.shopState = 1;
			}
			break;
		case 6:
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true)) || (GameState.consumeKey(10, true))) {
				this.quantity = 0;
				this.shopState = 2;
			}
			break;
		case 7:
			// Confirm here goes to the charge screen. Both branches reset the quantity and return
			// to the buy grid.
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				this.quantity = 0;
				this.shopState = 1;
				GameCanvas.instance.openCharge((byte) 3);
			} else if (GameState.consumeKey(10, true)) {
				this.quantity = 0;
				this.shopState = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * System page sub-states: 0 main list, 1 pick save slot, 2 pick load slot, 3 volume, 4 about
	 * text, 5 help text.
	 */
	private void handleSystemMenu() {
		switch (this.systemState) {
		case 0: {
			this.listMenu.update();
			int choice = this.listMenu.getSelected();
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				switch (choice) {
				case 0:
				case 1: {
					// Builds three slot labels: a title with its time in brackets for used
					// records, the shared empty label otherwise. The save menu is built before the
					// jade-world check.
					String[] labels = new String[3];
					for (int idx = 0; idx < 3; idx++) {
						if (GameCanvas.instance.recordExists[idx]) {
							labels[idx] = GameCanvas.instance.recordTitles[idx] + " (" + GameCanvas.instance.recordTimes[idx] + ")";
						} else {
							labels[idx] = GameCanvas.emptyLabel;
						}
					}
					int rowHeight = GameState.mainFont.getCharHeight() + 5;
					GameCanvas.instance.saveMenu = new Menu(labels, GameState.clipWidth - 50, rowHeight, 3, GameState.mainFont);
					// Saving and loading are refused inside the jade world, which also closes the
					// page.
					if (!GameCanvas.instance.inJadeWorld) {
						if (choice == 0) {
							this.systemState = 1;
						} else if (choice == 1) {
							this.systemState = 2;
						}
					} else {
						GameCanvas.instance.showMessage("在玉佩界中无法使用此功能", (byte) 0, (byte) 0, false);
						this.menuActive = false;
					}
					break;
				}
				case 2:
					this.systemState = 3;
					break;
				case 3: {
					int boxW = 201;
					int boxH = 246;
					// The text box is 20 px narrower than its 201x246 frame, and startSpin gets a
					// 226 px visible height with one font line per step.
					GameCanvas.instance.dialog = new ScrollReel(
							"《游戏关于》\n\n游戏名称：仙缘-梦幻诛仙\n游戏版本：V1.0.0\n\n内容提供商：\nExample Games\n示例游戏公司\n\n客服电话：000-00000000\n客服邮箱：support@games.example",
							boxW - 20, GameState.mainFont, darkRedStyle, (byte) 1);
					GameCanvas.instance.dialog.startSpin(boxH - 20, GameState.mainFont.getCharHeight(), 1);
					this.systemState = 4;
					break;
				}
				case 4: {
					int boxW = 201;
					int boxH = 246;
					GameCanvas.instance.dialog = new ScrollReel(
							"《游戏帮助》\n\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单：左软键\n返回：右软键\n飞行：1键\n查看任务：7键", boxW - 20,
							GameState.mainFont, darkRedStyle, (byte) 1);
					GameCanvas.instance.dialog.startSpin(boxH - 20, GameState.mainFont.getCharHeight(), 1);
					this.systemState = 5;
					break;
				}
				case 5:
					releaseImages();
					// Return to main menu: images are released first, then the scene is cleared
					// and the game reset.
					GameCanvas.instance.clearScene();
					GameCanvas.instance.resetGame();
					break;
				default:
					break;
				}
			} else if (GameState.consumeKey(10, true)) {
				this.menuActive = false;
			}
			break;
		}
		case 1:
			GameCanvas.instance.saveMenu.update();
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// The save goes to the slot index chosen in the save menu, then a message is shown
				// and the system list returns.
				GameCanvas.instance.saveGame(GameCanvas.instance.saveMenu.getSelected());
				GameCanvas.instance.showMessage("games.example", (byte) 0, (byte) 0, false);
				this.systemState = 0;
			} else if (GameState.consumeKey(10, true)) {
				this.systemState = 0;
			}
			break;
		case 2:
			GameCanvas.instance.saveMenu.update();
			if ((GameCanvas.isConfirmPressed()) || (GameState.consumeKey(9, true))) {
				// Loading from an empty slot only shows a message. Otherwise images are released
				// before loadGame replaces the game state.
				if (GameCanvas.instance.recordExists[GameCanvas.instance.saveMenu.getSelected()]) {
					releaseImages();
					GameCanvas.instance.loadGame(GameCanvas.instance.saveMenu.getSelected());
				} else {
					GameCanvas.instance.showMessage("无记录！", (byte) 0, (byte) 0, false);
				}
				this.systemState = 0;
			} else if (GameState.consumeKey(10, true)) {
				this.systemState = 0;
			}
			break;
		case 3: {
			// Volume moves in steps of 20 and wraps: from 40, left gives 20, 0, then 100. Music
			// stops on reaching 0 and is restarted on any other change.
			int oldVolume = GameCanvas.instance.volume;
			if (GameCanvas.isLeftPressed()) {
				if (GameCanvas.instance.volume == 0) {
					GameCanvas.instance.volume = 100;
				} else {
					GameCanvas.instance.volume -= 20;
					if (GameCanvas.instance.volume < 0) {
						GameCanvas.instance.volume = 0;
					}
				}
			} else if (GameCanvas.isRightPressed()) {
				if (GameCanvas.instance.volume == 100) {
					GameCanvas.instance.volume = 0;
				} else {
					GameCanvas.instance.volume += 20;
					if (GameCanvas.instance.volume > 100) {
						GameCanvas.instance.volume = 100;
					}
				}
			}
			if (oldVolume != GameCanvas.instance.volume) {
				if (GameCanvas.instance.volume == 0) {
					GameCanvas.instance.stopMusic();
				} else {
					GameCanvas.instance.playMusic();
				}
			}
			if (GameState.consumeKey(10, true)) {
				this.systemState = 0;
			}
			break;
		}
		case 4:
		case 5:
			if (GameState.consumeKey(10, true)) {
				this.systemState = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the whole panel centred on the canvas; with equal sizes the origin is (0, 0).
	 */
	public void paint(Graphics graphics) {
		drawMainPanel(graphics, this.canvasWidth - this.panelWidth >> 1, this.canvasHeight - this.panelHeight >> 1,
				this.panelWidth, this.panelHeight);
	}

	/**
	 * Draws the frame first, then the page for menuState, then the gold counter and soft keys on
	 * top with the clip reset.
	 */
	private void drawMainPanel(Graphics graphics, int ox, int oy, int w, int h) {
		this.topBarHeight = drawTopBar(graphics, ox, oy, w);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.setColor(8403200);
		// The inner area spans the gap between the top and bottom bars and overlaps each bar by 2
		// px.
		graphics.fillRect(ox + 7, oy + this.topBarHeight - 2, w - 15, h - 2 * this.topBarHeight + 4);
		graphics.setColor(4856832);
		graphics.drawRect(ox + 5, oy + this.topBarHeight - 2, w - 11, h - 2 * this.topBarHeight + 4);
		graphics.drawRect(ox + 7, oy + this.topBarHeight - 2, w - 15, h - 2 * this.topBarHeight + 4);
		graphics.setColor(15587971);
		graphics.drawRect(ox + 6, oy + this.topBarHeight - 2, w - 13, h - 2 * this.topBarHeight + 4);
		drawTiled(graphics, this.edgeImage, ox + 8, oy + this.topBarHeight - 2, h - 2 * this.topBarHeight + 4, 0, false);
		drawTiled(graphics, this.edgeImage, ox + w - 15, oy + this.topBarHeight - 2, h - 2 * this.topBarHeight + 4, 2, false);
		// The title bar is drawn again after the frame, so it covers the frame's top end, and once
		// more at the bottom edge.
		drawTopBar(graphics, ox, oy, w);
		drawTopBar(graphics, ox, oy + h - this.topBarHeight, w);

		switch (this.menuState) {
		case 0:
			drawEquipPage(graphics, ox, oy);
			drawTabs(graphics, ox, oy);
			break;
		case 1:
			drawSkillPage(graphics, ox, oy);
			drawTabs(graphics, ox, oy);
			break;
		case 2:
			drawPotionPage(graphics, ox, oy);
			drawTabs(graphics, ox, oy);
			break;
		// Jade-world page: the jade image is centred in a 180x160 frame, with the sprite drawn
		// over its centre and a caption centred below.
		case 3: {
			drawTabs(graphics, ox, oy);
			int boxW = 180;
			int boxH = 160;
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			int imgW = this.jadeImage.getWidth();
			int imgH = this.jadeImage.getHeight();
			GameCanvas.drawFrame(graphics, ox + (this.panelWidth - boxW) / 2, oy + (this.panelHeight - boxH) / 2, boxW, boxH, true);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.jadeImage, ox + (this.panelWidth - boxW) / 2 + (boxW - imgW) / 2,
					oy + (this.panelHeight - boxH) / 2 + (boxH - imgH) / 2, 0);
			sprites.paintFrameCyclic(graphics, 0, this.animFrame, ox + (this.panelWidth - boxW) / 2 + 10 + imgW / 2,
					oy + (this.panelHeight - boxH) / 2 + boxH / 2 - 5, false);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			GameState.mainFont.drawString(graphics, "进入玉佩界", this.canvasWidth - GameState.mainFont.getStringWidth("进入玉佩界") >> 1,
					oy + boxH + 100, textColors, (byte) 0, 0, (byte) 1);
			break;
		}
		case 4:
			drawQuestPage(graphics, ox, oy);
			drawTabs(graphics, ox, oy);
			break;
		case 5:
			drawSystemPage(graphics, ox, oy);
			drawTabs(graphics, ox, oy);
			break;
		// During an animation the saved page is drawn under the growing or shrinking frame. The
		// shop and buff pages draw without the tab row.
		case 6:
			if (this.previousState == 0) {
				drawEquipPage(graphics, ox, oy);
				drawTabs(graphics, ox, oy);
			} else if (this.previousState == 1) {
				drawSkillPage(graphics, ox, oy);
				drawTabs(graphics, ox, oy);
			} else if (this.previousState == 8) {
				drawBuffPage(graphics, ox, oy);
			} else if (this.previousState == 2) {
				drawPotionPage(graphics, ox, oy);
				drawTabs(graphics, ox, oy);
			} else if (this.previousState == 7) {
				drawShopPage(graphics, ox, oy);
			}
			graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
			drawPanelFrame(graphics, ox, oy);
			break;
		case 7:
			drawShopPage(graphics, ox, oy);
			break;
		case 8:
			drawBuffPage(graphics, ox, oy);
			break;
		default:
			break;
		}
		GameState.applyClip(graphics);
		// numberFont is a strip of ten digit glyphs, so one digit is a tenth of its width.
		int digitW = this.numberFont.getWidth() / 10;
		graphics.drawImage(this.coinIcon, ox + this.panelWidth / 3 + 15, oy + this.panelHeight - this.coinIcon.getHeight() - 5, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + GameCanvas.itemBag.total,
				ox + this.panelWidth / 3 + 15 + this.coinIcon.getWidth() + 5, oy + this.panelHeight - 15, digitW, 0);
		drawSoftKeys(graphics, ox, oy);
	}

	/**
	 * Fills the middle of the bar with horizontal stripes between two copies of the end-cap image,
	 * the right one transformed, and returns the cap's height as the bar height.
	 */
	private int drawTopBar(Graphics graphics, int ox, int oy, int w) {
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		int iw = this.titleBarImage.getWidth();
		int ih = this.titleBarImage.getHeight();

		graphics.setColor(0);
		graphics.drawRect(ox + iw - 1, oy + 1, w - iw * 2 + 1, ih - 3);
		graphics.setColor(6561547);
		graphics.drawRect(ox + iw - 1, oy + 2, w - iw * 2 + 1, ih - 5);

		graphics.setColor(10565120);
		graphics.fillRect(ox + iw - 1, oy + 3, w - iw * 2 + 1, 2);
		graphics.fillRect(ox + iw - 1, oy + 23, w - iw * 2 + 1, 2);
		graphics.setColor(14249984);
		graphics.fillRect(ox + iw - 1, oy + 5, w - iw * 2 + 1, 2);
		graphics.fillRect(ox + iw - 1, oy + 21, w - iw * 2 + 1, 2);
		graphics.setColor(15108608);
		graphics.fillRect(ox + iw - 1, oy + 7, w - iw * 2 + 1, 2);
		graphics.fillRect(ox + iw - 1, oy + 19, w - iw * 2 + 1, 2);
		graphics.setColor(16171078);
		graphics.fillRect(ox + iw - 1, oy + 9, w - iw * 2 + 1, 10);

		graphics.drawImage(this.titleBarImage, ox, oy, 0);
		GraphicsUtil.drawImageTransformed(graphics, this.titleBarImage, ox + w - this.titleBarImage.getWidth(), oy, 2);
		return ih;
	}

	/**
	 * tabIcons holds six frames, one per tab. Icon 3 bobs up and down with waveFrames; the others
	 * sit 2 px below the frame top.
	 */
	private void drawTabIcon(Graphics graphics, int ox, int oy, int index, boolean selected) {
		if (selected) {
			graphics.drawImage(this.tabFrameSelected, ox, oy, 0);
		} else {
			graphics.drawImage(this.tabFrame, ox, oy, 0);
		}

		int frameW = this.tabIcons.getWidth() / 6;
		int frameH = this.tabIcons.getHeight();

		if (index == 3) {
			GraphicsUtil.drawGridFrame(graphics, this.tabIcons, index, frameW, frameH, 0, ox,
					oy + 2 + waveFrames[GraphicsUtil.tickCounter % 15]);
		} else {
			GraphicsUtil.drawGridFrame(graphics, this.tabIcons, index, frameW, frameH, 0, ox, oy + 2);
		}
	}

	/**
	 * Tabs start 20 px in and are spaced one icon width plus 7 px apart. The tab equal to
	 * menuState gets the selected frame.
	 */
	public void drawTabs(Graphics graphics, int ox, int oy) {
		int frameW = this.tabIcons.getWidth() / 6;
		for (int idx = 0; idx < 6; idx++) {
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			if (this.menuState == idx) {
				drawTabIcon(graphics, ox + 20 + idx * (frameW + 7), oy, idx, true);
			} else {
				drawTabIcon(graphics, ox + 20 + idx * (frameW + 7), oy, idx, false);
			}
		}
	}

	/**
	 * Fills the box, draws nested outlines inward, then places the corner image at each corner
	 * with a different transform so it faces outward.
	 */
	private void drawBorderBox(Graphics graphics, int ox, int oy, int w, int h) {
		int iw = this.cornerImage.getWidth();
		int ih = this.cornerImage.getHeight();

		graphics.setColor(16767630);
		graphics.fillRect(ox + 1, oy + 1, w - 2, h - 2);
		graphics.setColor(11298816);
		graphics.drawRect(ox + 1, oy, w - 3, h - 1);
		graphics.drawRect(ox, oy + 1, w - 1, h - 3);
		graphics.setColor(16771987);
		graphics.drawRect(ox + 1, oy + 1, w - 3, h - 3);
		graphics.setColor(8797184);
		graphics.drawRect(ox + 2, oy + 2, w - 5, h - 5);
		graphics.setColor(2692096);
		graphics.drawRect(ox + 3, oy + 3, w - 7, h - 7);

		graphics.drawImage(this.cornerImage, ox, oy, 0);
		GraphicsUtil.drawImageTransformed(graphics, this.cornerImage, ox + w - iw, oy, 2);
		GraphicsUtil.drawImageTransformed(graphics, this.cornerImage, ox, oy + h - ih, 1);
		GraphicsUtil.drawImageTransformed(graphics, this.cornerImage, ox + w - iw, oy + h - ih, 3);
	}

	/**
	 * Draws len / iw + 1 tiles so the last one overhangs and is cut off by the clip. With len 100
	 * and iw 8 that is 13 tiles.
	 */
	private void drawTiled(Graphics graphics, Image image, int ox, int oy, int len, int transform, boolean horizontal) {
		int iw = image.getWidth();
		int ih = image.getHeight();

		if (horizontal) {
			graphics.setClip(ox, oy, len, ih);
			int count = len / iw + 1;
			for (int idx = 0; idx < count; idx++) {
				if (transform == 0) {
					graphics.drawImage(image, ox + idx * iw, oy, 0);
				} else {
					graphics.drawRegion(image, 0, 0, iw, ih, transform, ox + idx * iw, oy, GraphicsUtil.anchor);
				}
			}
		} else {
			graphics.setClip(ox, oy, iw, len);
			int count = len / iw + 1;
			for (int idx = 0; idx < count; idx++) {
				if (transform == 0) {
					graphics.drawImage(image, ox, oy + idx * iw, 0);
				} else {
					graphics.drawRegion(image, 0, 0, iw, ih, transform, ox, oy + idx * iw, GraphicsUtil.anchor);
				}
			}
		}
	}

	/**
	 * Equipment page: five worn slots and the hero sprite on the left, the stats column on the
	 * right, level and experience below, and the bag grid and item stats at the bottom.
	 */
	private void drawEquipPage(Graphics graphics, int ox, int oy) {
		Hero hero = this.heroes[this.heroIndex];
		int leftW = 92;
		int leftH = 112;
		int slotW = this.slotImage.getWidth();
		int slotH = this.slotImage.getHeight();
		// equipIcons is a strip of 60 icon frames. A worn or bag item's iconIndex picks its frame.
		int iconW = this.equipIcons.getWidth() / 60;
		int iconH = this.equipIcons.getHeight();

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 18, oy + this.topBarHeight + 3, leftW, leftH);
		for (int slot = 0; slot < 5; slot++) {
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slotImage, ox + 29, oy + this.topBarHeight + 15 + slot * (slotH + 2), 0);
			int frame = 0;
			// The slot highlight animates only while choosing a slot; in the other states it stays
			// on frame 0.
			if (this.equipState == 0) {
				frame = GraphicsUtil.tickCounter % 8;
			}
			if ((this.menuActive) && (hero.slotIndex == slot)) {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[frame], this.slotCursor.getWidth() / 3,
						this.slotCursor.getHeight(), 0, ox + 27, oy + this.topBarHeight + 13 + slot * (slotH + 2));
			}
			if (hero.items[slot] != null) {
				GraphicsUtil.drawGridFrame(graphics, this.equipIcons, hero.items[slot].iconIndex, iconW, iconH, 0, ox + 31,
						oy + this.topBarHeight + 17 + slot * (slotH + 2));
			}
		}

		hero.sprite.paintFrameCyclic(graphics, 2, this.spriteFrame, ox + 70, oy + this.topBarHeight + 75, false);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		// The name is centred using a fixed width per character, and the arrows sit on each side
		// of it.
		int nameW = hero.level.title.length() * GameState.mainFont.getCharWidth();
		int nameX = ox + 77 - nameW / 2;
		int nameY = oy + this.topBarHeight + 85;
		GameState.mainFont.drawStringOutlined(graphics, hero.level.title, nameX, nameY, -1, 0, (byte) 1);

		// The arrows bounce only while left/right switches heroes, as a hint that the keys work.
		if ((this.menuActive) && (this.equipState == 0)) {
			graphics.drawImage(this.arrowImage,
					nameX - (this.arrowImage.getWidth() + 2) + arrowBounce[GraphicsUtil.tickCounter % 5], nameY + 2, 0);
			GraphicsUtil.drawImageTransformed(graphics, this.arrowImage,
					nameX + nameW + 1 + arrowBounce[arrowBounce.length - 1 - GraphicsUtil.tickCounter % 5], nameY + 2, 2);
		} else {
			graphics.drawImage(this.arrowImage, nameX - (this.arrowImage.getWidth() + 2), nameY + 2, 0);
			GraphicsUtil.drawImageTransformed(graphics, this.arrowImage, nameX + nameW + 1, nameY + 2, 2);
		}

		int statW = 107;
		int statH = 144;
		int lineH = GameState.mainFont.getCharHeight() + 1;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + leftW + 23, oy + this.topBarHeight + 3, statW, statH);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int idx = 0; idx < statNames.length; idx++) {
			drawStatLabelBar(graphics, ox + leftW + 30, oy + this.topBarHeight + 16 + idx * lineH, statW - 15);
			GameState.mainFont.drawStringOutlined(graphics, statNames[idx], ox + leftW + 33, oy + this.topBarHeight + 10 + idx * lineH,
					-65716, 0, (byte) 1);
		}

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawHpGauge(graphics, ox + leftW + 57, oy + this.topBarHeight + 17);
		drawMpGauge(graphics, ox + leftW + 57, oy + this.topBarHeight + 33);
		drawHeroStats(graphics, ox + leftW + 59, oy + this.topBarHeight + 12);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int idx = 0; idx < levelExpLabels.length; idx++) {
			drawStatLabelBar(graphics, ox + 18, oy + this.topBarHeight + leftH + 9 + idx * 16, leftW - 10);
			GameState.mainFont.drawStringOutlined(graphics, levelExpLabels[idx], ox + 20, oy + this.topBarHeight + leftH + 3 + idx * 16,
					-3936, 0, (byte) 1);
		}

		int digitW = this.numberFont.getWidth() / 10;
		// Experience is drawn as current, slash, next level, placed from the current value's digit
		// count.
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.currentLevel, ox + 60, oy + this.topBarHeight + leftH + 9, digitW, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.xp, ox + 45, oy + this.topBarHeight + leftH + 25, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		int expW = ("" + hero.xp).length() * digitW;
		graphics.drawImage(this.slashImage, ox + 45 + expW, oy + this.topBarHeight + leftH + 25, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.xpNeeded, ox + 44 + expW + this.slashImage.getWidth(),
				oy + this.topBarHeight + leftH + 25, digitW, 0);

		int bagW = 208;
		int bagH = 113;
		int bagRowsH = 50;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 16, oy + this.topBarHeight + statH + 6, bagW, bagH);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.shieldImage, ox + 30, oy + this.topBarHeight + statH + 14, 0);
		GameState.mainFont.drawStringOutlined(graphics, equipTypeNames[hero.slotIndex], ox + 32, oy + this.topBarHeight + statH + 22, -256,
				0, (byte) 1);
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 6; col++) {
				graphics.drawImage(this.slotImage, ox + 80 + col * (slotW + 4),
						oy + this.topBarHeight + statH + 14 + row * (slotH + 4), 0);
			}
		}
		// The bag shows two rows. Once the cursor passes row 1, the highlight stays in the second
		// visible row and the icons scroll instead.
		if (this.equipState == 1) {
			if (this.equipCursor.row > 1) {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 78 + this.equipCursor.col * (slotW + 4), oy + this.topBarHeight + statH + 12 + 1 * (slotH + 4));
			} else {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 78 + this.equipCursor.col * (slotW + 4),
						oy + this.topBarHeight + statH + 12 + this.equipCursor.row * (slotH + 4));
			}
		}
		Vector vector = GameCanvas.itemBag.getEffects(hero.slotTypes[hero.slotIndex]);
		for (int idx = 0; idx < vector.size(); idx++) {
			ItemEntry entry = (ItemEntry) vector.elementAt(idx);
			int col = idx % 6;
			int row = idx / 6;
			// With the cursor on row r > 1, rows r - 1 and r are drawn shifted up by r - 1 rows.
			// For r = 3, rows 2 and 3 fill the two visible rows.
			if (this.equipCursor.row > 1) {
				if ((row >= this.equipCursor.row - 1) && (row <= this.equipCursor.row)) {
					GraphicsUtil.drawGridFrame(graphics, this.equipIcons, entry.entry.iconIndex, iconW, iconH, 0,
							ox + 82 + col * (slotW + 4),
							oy - (this.equipCursor.row - 1) * (slotW + 4) + this.topBarHeight + statH + 16 + row * (slotH + 4));
					// The count is right-aligned against a point 13 px into the slot, using its
					// digit count.
					GraphicsUtil.drawDigits(graphics, this.numberFont, "" + entry.count,
							ox + 95 + col * (slotW + 4) - ("" + entry.count).length() * digitW,
							oy - (this.equipCursor.row - 1) * (slotW + 4) + this.topBarHeight + statH + 23 + row * (slotH + 4),
							digitW, 0);
				}
			} else if (row < 2) {
				GraphicsUtil.drawGridFrame(graphics, this.equipIcons, entry.entry.iconIndex, iconW, iconH, 0,
						ox + 82 + col * (slotW + 4), oy + this.topBarHeight + statH + 16 + row * (slotH + 4));
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + entry.count,
						ox + 95 + col * (slotW + 4) - ("" + entry.count).length() * digitW,
						oy + this.topBarHeight + statH + 23 + row * (slotH + 4), digitW, 0);
			}
		}

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		// Last row index for the scroll bar. An empty list gives (0 - 1) / 6 = 0, because Java
		// division rounds toward zero.
		int maxRow = (vector.size() - 1) / 6;
		drawScrollBar(graphics, ox + 82 + 6 * (slotW + 4), oy + this.topBarHeight + statH + 14, 36, maxRow,
				this.equipCursor.getRow());

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.setColor(2692096);
		graphics.drawLine(ox + 20, oy + this.topBarHeight + statH + bagRowsH + 6, ox + 20 + bagW - 9,
				oy + this.topBarHeight + statH + bagRowsH + 6);
		drawItemStats(graphics, ox + 22, oy + this.topBarHeight + statH + bagRowsH + 9, this.equipPreview);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		// Popups are drawn last so they cover the page.
		if (this.equipState == 2) {
			drawEquipOptions(graphics, ox, oy);
		} else if (this.equipState == 3) {
			drawMessagePanel(graphics, ox, oy, "装备成功", "等级不足", this.equipOk);
		}
	}

	/**
	 * Draws one item's name, required level, stage, status effect and eight stat values in a small
	 * icon grid. A null item shows zeros and blank texts.
	 */
	private void drawItemStats(Graphics graphics, int ox, int oy, ItemStats stats) {
		int reserved = 0;
		String nameText;
		String dodgeText;
		String critText;
		String magicDefenseText;
		String defenseText;
		String magicMaxText;
		String magicMinText;
		String attackMaxText;
		String attackMinText;
		String hpText;
		String mpText;
		String statusLabel;
		byte stage;
		String levelText;
		if (stats == null) {
			nameText = "";
			dodgeText = "0";
			critText = "0";
			magicDefenseText = "0";
			defenseText = "0";
			magicMaxText = "0";
			magicMinText = "0";
			attackMaxText = "0";
			attackMinText = "0";
			hpText = "0";
			mpText = "0";
			statusLabel = "";
			stage = 0;
			levelText = "";
		} else {
			nameText = stats.name;
			hpText = "" + stats.hp;
			mpText = "" + stats.mp;
			attackMinText = "" + stats.attackMin;
			attackMaxText = "" + stats.attackMax;
			magicMinText = "" + stats.magicAttackMin;
			magicMaxText = "" + stats.magicAttackMax;
			defenseText = "" + stats.defense;
			magicDefenseText = "" + stats.magicDefense;
			stage = stats.stage;
			// Only one status label fits: stun is shown in preference to poison.
			if (stats.stun != 0) {
				statusLabel = "眩晕";
			} else if (stats.poison != 0) {
				statusLabel = "中毒";
			} else {
				statusLabel = "";
			}
			critText = "" + stats.crit;
			dodgeText = "" + stats.dodge;
			levelText = "" + stats.requiredLevel;
		}
		int iconW = this.smallStatIcons.getWidth() / 10;
		int iconH = this.smallStatIcons.getHeight();
		int gap = this.slotImage.getHeight() + 2;
		int digitW = this.numberFont.getWidth() / 10;
		// Maps each drawn position to a frame of the ten-frame smallStatIcons strip. Positions 8
		// and 9 are the stage and status icons.
		int[] frames = { 2, 6, 3, 7, 4, 8, 5, 9, 0, 1 };
		GameState.mainFont.drawStringOutlined(graphics, nameText, ox, oy, -1, 0, (byte) 1);
		graphics.drawImage(this.levelIcon, ox + 83, oy + 5, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, levelText, ox + this.levelIcon.getWidth() + 85, oy + 7, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + 110, oy, 0);
		GameState.mainFont.drawStringOutlined(graphics, stageNames[stage], ox + gap + 110, oy, -1, 0, (byte) 1);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[8], iconW, iconH, 0, ox + 112, oy + 2);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + gap + 135, oy, 0);
		GameState.mainFont.drawStringOutlined(graphics, statusLabel, ox + 2 * gap + 135, oy, -1, 0, (byte) 1);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[9], iconW, iconH, 0, ox + gap + 137, oy + 2);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox, oy + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[0], iconW, iconH, 0, ox + 2, oy + 21);
		// Values sit one slot height plus 2 px right of their icon, and half that height down.
		GraphicsUtil.drawDigits(graphics, this.numberFont, hpText, ox + gap - 1, oy + gap / 2 + 17, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox, oy + gap + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[1], iconW, iconH, 0, ox + 2, oy + gap + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, mpText, ox + gap - 1, oy + gap / 2 + gap + 17, digitW, 0);

		int attackLen = attackMinText.length();
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + gap + 24, oy + 19, 0);
		// For ranges the dash goes after the minimum's digits and the maximum follows the dash, so
		// both move with the digit count.
		graphics.drawImage(this.dashImage, ox + 2 * gap + 24 - 1 + attackLen * digitW, oy + gap / 2 + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[2], iconW, iconH, 0, ox + gap + 26, oy + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, attackMinText, ox + 2 * gap + 24 - 1, oy + gap / 2 + 17, digitW, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, attackMaxText,
				ox + 2 * gap + 24 - 1 + attackLen * digitW + this.dashImage.getWidth(), oy + gap / 2 + 17, digitW, 0);

		int magicLen = magicMinText.length();
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + gap + 24, oy + gap + 19, 0);
		graphics.drawImage(this.dashImage, ox + 2 * gap + 24 - 1 + magicLen * digitW, oy + gap / 2 + gap + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[3], iconW, iconH, 0, ox + gap + 26, oy + gap + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, magicMinText, ox + 2 * gap + 24 - 1, oy + gap / 2 + gap + 17,
				digitW, 0);
		GraphicsUtil.drawDigits(graphics, this.numberFont, magicMaxText,
				ox + 2 * gap + 24 - 1 + magicLen * digitW + this.dashImage.getWidth(), oy + gap / 2 + gap + 17, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + 2 * gap + 66, oy + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[4], iconW, iconH, 0, ox + 2 * gap + 68, oy + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, defenseText, ox + 3 * gap + 66 - 1, oy + gap / 2 + 17, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + 2 * gap + 66, oy + gap + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[5], iconW, iconH, 0, ox + 2 * gap + 68, oy + gap + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, magicDefenseText, ox + 3 * gap + 66 - 1, oy + gap / 2 + gap + 17,
				digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + 3 * gap + 90, oy + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[6], iconW, iconH, 0, ox + 3 * gap + 92, oy + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, critText, ox + 4 * gap + 90 - 1, oy + gap / 2 + 17, digitW, 0);

		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slotImage, ox + 3 * gap + 90, oy + gap + 19, 0);
		GraphicsUtil.drawGridFrame(graphics, this.smallStatIcons, frames[7], iconW, iconH, 0, ox + 3 * gap + 92, oy + gap + 21);
		GraphicsUtil.drawDigits(graphics, this.numberFont, dodgeText, ox + 4 * gap + 90 - 1, oy + gap / 2 + gap + 17, digitW, 0);
	}

	/**
	 * The red fill is hp * 43 / maxHp pixels wide: 150 of 300 HP gives 21 px. maxHp must be
	 * nonzero.
	 */
	private void drawHpGauge(Graphics graphics, int ox, int oy) {
		Hero hero = this.heroes[this.heroIndex];
		int barW = 43;
		graphics.drawImage(this.bloodBar, ox, oy, 0);
		drawRedBar(graphics, ox + 2, oy + 1, hero.hp * barW / hero.maxHp);
	}

	private void drawMpGauge(Graphics graphics, int ox, int oy) {
		Hero hero = this.heroes[this.heroIndex];
		int barW = 43;
		graphics.drawImage(this.bloodBar, ox, oy, 0);
		drawBlueBar(graphics, ox + 2, oy + 1, hero.mp * barW / hero.maxMp);
	}

	/**
	 * Three one-pixel rows, each shifted one pixel right, give the fill a slanted edge.
	 */
	private void drawRedBar(Graphics graphics, int ox, int oy, int w) {
		graphics.setColor(16263217);
		graphics.fillRect(ox, oy, w, 1);
		graphics.setColor(13829134);
		graphics.fillRect(ox + 1, oy + 1, w, 1);
		graphics.setColor(11142155);
		graphics.fillRect(ox + 2, oy + 2, w, 1);
	}

	private void drawBlueBar(Graphics graphics, int ox, int oy, int w) {
		graphics.setColor(45819);
		graphics.fillRect(ox, oy, w, 1);
		graphics.setColor(34499);
		graphics.fillRect(ox + 1, oy + 1, w, 1);
		graphics.setColor(34499);
		graphics.fillRect(ox + 2, oy + 2, w, 1);
	}

	// Shows the hero's stats; while choosing equipment, changed values are drawn green or red.
	private void drawHeroStats(Graphics graphics, int ox, int oy) {
		Hero hero = this.heroes[this.heroIndex];
		int digitW = this.numberFont.getWidth() / 10;
		// One row per statNames entry: HP, MP, attack range, defence, magic range, magic defence,
		// crit, dodge.
		int lineH = this.numberFont.getHeight() + 9;
		int padding = 5;
		int pw = this.slashImage.getWidth();
		int qw = this.dashImage.getWidth();
		int lenHp = ("" + hero.hp).length();
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.hp, ox, oy, digitW, 0);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slashImage, ox + lenHp * digitW + 1, oy + 1, 0);
		int lenMp = ("" + hero.mp).length();
		GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.mp, ox, oy + lineH, digitW, 0);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		graphics.drawImage(this.slashImage, ox + lenMp * digitW + 1, oy + lineH + 1, 0);
		int lenW = ("" + hero.attackMin).length();
		int lenA = ("" + hero.magicAttackMin).length();

		// While choosing a slot, the plain values are drawn in the normal digit font.
		if (this.equipState == 0) {
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxHp, ox + lenHp * digitW + pw + 2, oy, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxMp, ox + lenMp * digitW + pw + 2, oy + lineH,
					digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.attackMin, ox, oy + lineH * 2, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.dashImage, ox + lenW * digitW + 1, oy + lineH * 2 + 1, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.attackMax, ox + lenW * digitW + qw + 2,
					oy + lineH * 2, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.defense, ox, oy + lineH * 3, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicAttackMin, ox, oy + lineH * 4, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.dashImage, ox + lenA * digitW + 1, oy + lineH * 4 + 1, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicAttackMax, ox + lenA * digitW + qw + 2,
					oy + lineH * 4, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicDefense, ox, oy + lineH * 5, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.crit, ox, oy + lineH * 6, digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.dodge, ox, oy + lineH * 7, digitW, 0);
		} else if ((this.equipState == 1) || (this.equipState == 2) || (this.equipState == 3)) {
			short s1 = 0;
			short s2 = 0;
			short s3 = 0;
			short s4 = 0;
			short s5 = 0;
			short s6 = 0;
			short s7 = 0;
			short s8 = 0;
			byte b1 = 0;
			byte b2 = 0;
			int lenW2 = ("" + hero.attackMin).length();
			int lenA2 = ("" + hero.magicAttackMin).length();
			// Without a preview item (empty bag list) the values are drawn as in state 0.
			if (this.equipPreview == null) {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxHp, ox + lenHp * digitW + pw + 2, oy, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxMp, ox + lenMp * digitW + pw + 2, oy + lineH,
						digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.attackMin, ox, oy + lineH * 2, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.dashImage, ox + lenW2 * digitW + 1, oy + lineH * 2 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.attackMax, ox + lenW2 * digitW + qw + 2,
						oy + lineH * 2, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.defense, ox, oy + lineH * 3, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicAttackMin, ox, oy + lineH * 4, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.dashImage, ox + lenA2 * digitW + 1, oy + lineH * 4 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicAttackMax, ox + lenA2 * digitW + qw + 2,
						oy + lineH * 4, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.magicDefense, ox, oy + lineH * 5, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.crit, ox, oy + lineH * 6, digitW, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.dodge, ox, oy + lineH * 7, digitW, 0);
				return;
			}
			// The item worn in the preview's own slot is subtracted. With max HP 300, a preview of
			// +50 and a worn +20, the new value is 330 and is drawn green with an up arrow.
			ItemStats stats = hero.items[this.equipPreview.slot];
			if (stats != null) {
				s1 = stats.hp;
				s2 = stats.mp;
				s3 = stats.attackMin;
				s4 = stats.attackMax;
				s5 = stats.defense;
				s6 = stats.magicAttackMin;
				s7 = stats.magicAttackMax;
				s8 = stats.magicDefense;
				b1 = stats.crit;
				b2 = stats.dodge;
			}
			int nr = hero.maxHp + this.equipPreview.hp - s1;
			int nu = hero.maxMp + this.equipPreview.mp - s2;
			int nw = hero.attackMin + this.equipPreview.attackMin - s3;
			int ny = hero.attackMax + this.equipPreview.attackMax - s4;
			int ne = hero.defense + this.equipPreview.defense - s5;
			int nA = hero.magicAttackMin + this.equipPreview.magicAttackMin - s6;
			int nC = hero.magicAttackMax + this.equipPreview.magicAttackMax - s7;
			int nG = hero.magicDefense + this.equipPreview.magicDefense - s8;
			int nI = hero.crit + this.equipPreview.crit - b1;
			int nM = hero.dodge + this.equipPreview.dodge - b2;

			int lenNr = ("" + nr).length();
			if (nr > hero.maxHp) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nr, ox + lenHp * digitW + pw + 2, oy, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenHp * digitW + pw + lenNr * digitW + 3, oy, 0);
			} else if (nr < hero.maxHp) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nr, ox + lenHp * digitW + pw + 2, oy, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenHp * digitW + pw + lenNr * digitW + 3, oy, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxHp, ox + lenHp * digitW + pw + 2, oy, digitW, 0);
			}

			int lenNu = ("" + nu).length();
			if (nu > hero.maxMp) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nu, ox + lenMp * digitW + pw + 2, oy + lineH, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenMp * digitW + pw + lenNu * digitW + 3, oy + lineH, 0);
			} else if (nu < hero.maxMp) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nu, ox + lenMp * digitW + pw + 2, oy + lineH, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenMp * digitW + pw + lenNu * digitW + 3, oy + lineH, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.maxMp, ox + lenMp * digitW + pw + 2, oy + lineH,
						digitW, 0);
			}

			int lenNw = ("" + nw).length();
			int lenNy = ("" + ny).length();
			// For ranges, green wins if either end rises, even when the other end falls.
			if ((nw > hero.attackMin) || (ny > hero.attackMax)) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nw, ox, oy + lineH * 2, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenDash, ox + lenNw * digitW + 1, oy + lineH * 2 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + ny, ox + lenNw * digitW + qw + 2, oy + lineH * 2,
						digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNw * digitW + qw + lenNy * digitW + 3, oy + lineH * 2, 0);
			} else if ((nw < hero.attackMin) || (ny < hero.attackMax)) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nw, ox, oy + lineH * 2, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redDash, ox + lenNw * digitW + 1, oy + lineH * 2 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + ny, ox + lenNw * digitW + qw + 2, oy + lineH * 2,
						digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNw * digitW + qw + lenNy * digitW + 4, oy + lineH * 2, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nw, ox, oy + lineH * 2, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.dashImage, ox + lenNw * digitW + 1, oy + lineH * 2 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + ny, ox + lenNw * digitW + qw + 2, oy + lineH * 2,
						digitW, 0);
			}

			int lenNe = ("" + ne).length();
			if (ne > hero.defense) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + ne, ox, oy + lineH * 3, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNe * digitW + 1, oy + lineH * 3, 0);
			} else if (ne < hero.defense) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + ne, ox, oy + lineH * 3, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNe * digitW + 1, oy + lineH * 3, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + hero.defense, ox, oy + lineH * 3, digitW, 0);
			}

			int lenNA = ("" + nA).length();
			int lenNC = ("" + nC).length();
			if ((nA > hero.magicAttackMin) || (nC > hero.magicAttackMax)) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nA, ox, oy + lineH * 4, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenDash, ox + lenNA * digitW + 1, oy + lineH * 4 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nC, ox + lenNA * digitW + qw + 2, oy + lineH * 4,
						digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNA * digitW + qw + lenNC * digitW + 3, oy + lineH * 4, 0);
			} else if ((nA < hero.magicAttackMin) || (nC < hero.magicAttackMax)) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nA, ox, oy + lineH * 4, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redDash, ox + lenNA * digitW + 1, oy + lineH * 4 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nC, ox + lenNA * digitW + qw + 2, oy + lineH * 4,
						digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNA * digitW + qw + lenNC * digitW + 3, oy + lineH * 4, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nA, ox, oy + lineH * 4, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.dashImage, ox + lenNA * digitW + 1, oy + lineH * 4 + 1, 0);
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nC, ox + lenNA * digitW + qw + 2, oy + lineH * 4,
						digitW, 0);
			}

			int lenNG = ("" + nG).length();
			if (nG > hero.magicDefense) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nG, ox, oy + lineH * 5, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNG * digitW + 1, oy + lineH * 5, 0);
			} else if (nG < hero.magicDefense) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nG, ox, oy + lineH * 5, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNG * digitW + 1, oy + lineH * 5, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nG, ox, oy + lineH * 5, digitW, 0);
			}

			int lenNI = ("" + nI).length();
			if (nI > hero.crit) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nI, ox, oy + lineH * 6, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNI * digitW + 1, oy + lineH * 6, 0);
			} else if (nI < hero.crit) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nI, ox, oy + lineH * 6, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNI * digitW + 1, oy + lineH * 6, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nI, ox, oy + lineH * 6, digitW, 0);
			}

			int lenNM = ("" + nM).length();
			if (nM > hero.dodge) {
				GraphicsUtil.drawDigits(graphics, this.greenDigits, "" + nM, ox, oy + lineH * 7, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.greenArrow, ox + lenNM * digitW + 1, oy + lineH * 7, 0);
			} else if (nM < hero.dodge) {
				GraphicsUtil.drawDigits(graphics, this.redDigits, "" + nM, ox, oy + lineH * 7, digitW, 0);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				graphics.drawImage(this.redArrow, ox + lenNM * digitW + 1, oy + lineH * 7, 0);
			} else {
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + nM, ox, oy + lineH * 7, digitW, 0);
			}
		}
	}

	/**
	 * Fills the bar's body in a flat colour and finishes it with the end-cap image at its right
	 * edge.
	 */
	private void drawStatLabelBar(Graphics graphics, int ox, int oy, int w) {
		int iw = this.statBarEnd.getWidth();
		int ih = this.statBarEnd.getHeight();
		graphics.setColor(13794360);
		graphics.fillRect(ox, oy, w - iw, ih);
		graphics.drawImage(this.statBarEnd, ox + w - iw, oy, 0);
	}

	private void drawListBar(Graphics graphics, int ox, int oy, int w) {
		int iw = this.listBarEnd.getWidth();
		int ih = this.listBarEnd.getHeight();
		graphics.setColor(12412941);
		graphics.fillRect(ox, oy, w - iw, ih);
		graphics.drawImage(this.listBarEnd, ox + w - iw, oy, 0);
	}

	/**
	 * Draws only the animated box, used while state 6 plays over a page.
	 */
	private void drawPanelFrame(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
	}

	private void drawEquipOptions(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		// Spreads the labels evenly down the content height. With contentH 64, font height 12 and
		// two labels, the gap is (64 - 24) / 3 = 13, so the labels sit at 13 and 38.
		int gapY = (this.contentH - GameState.mainFont.getCharHeight() * equipCancelLabels.length) / (equipCancelLabels.length + 1);
		for (int idx = 0; idx < equipCancelLabels.length; idx++) {
			GameState.mainFont.drawStringOutlined(graphics, equipCancelLabels[idx],
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
					oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -1, 0, (byte) 1);
			// The selected label is drawn a second time in the highlight colour over the plain
			// copy.
			if (this.equipActionIndex == idx) {
				GameState.mainFont.drawStringOutlined(graphics, equipCancelLabels[idx],
						ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
						oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -2982856, 0, (byte) 1);
			}
		}
	}

	/**
	 * Skill page: hero heads with HP/MP gauges on top, a five-row skill list with stars, then a
	 * detail box and any popup.
	 */
	private void drawSkillPage(Graphics graphics, int ox, int oy) {
		int digitW = this.numberFont.getWidth() / 10;
		int slashW = this.slashImage.getWidth();
		for (int idx = 0; idx < this.heroHeadImages.length; idx++) {
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			// Each head is placed 11 px short of its width after the previous one, so neighbouring
			// heads overlap.
			int headStep = this.heroHeadImages[idx].getWidth() - 11;
			int headH = this.heroHeadImages[idx].getHeight();
			int headX = ox + 15 + idx * headStep;
			int headY = oy + 35;
			int barGap = 12;
			graphics.drawImage(this.heroHeadImages[idx], headX, headY, 0);
			int frame = 0;
			if ((this.skillState == 0) || (this.skillState == 5)) {
				frame = GraphicsUtil.tickCounter % 8;
			}
			if ((this.menuActive) && (this.skillHeroIndex == idx) && (this.skillState != 5)) {
				GraphicsUtil.drawGridFrame(graphics, this.heroSelect, selectFrames[frame], this.heroSelect.getWidth() / 3,
						this.heroSelect.getHeight(), 0, headX, headY);
			}
			// On target choice, a type 3 skill marks only skillTargetIndex and a type 4 skill
			// marks every hero.
			if ((this.menuActive) && (this.skillState == 5)) {
				switch (selectedSkill().targetType) {
				case 3:
					if (idx == this.skillTargetIndex) {
						GraphicsUtil.drawGridFrame(graphics, this.targetMark, selectFrames[frame],
								this.targetMark.getWidth() / 3, this.targetMark.getHeight(), 0, headX, headY);
					}
					break;
				case 4:
					GraphicsUtil.drawGridFrame(graphics, this.targetMark, selectFrames[frame], this.targetMark.getWidth() / 3,
							this.targetMark.getHeight(), 0, headX, headY);
					break;
				default:
					break;
				}
			}
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			drawHeroHpGauge(graphics, this.heroes[idx], headX + 15, headY + 7 + headH);
			drawHeroMpGauge(graphics, this.heroes[idx], headX + 15, headY + 7 + barGap + headH);
			int lenHp = ("" + this.heroes[idx].hp).length();
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].hp, headX + 15, headY + headH + 2, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slashImage, headX + 15 + lenHp * digitW + 1, headY + headH + 2, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].maxHp,
					headX + 15 + lenHp * digitW + slashW + 2, headY + headH + 2, digitW, 0);
			int lenMp = ("" + this.heroes[idx].mp).length();
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].mp, headX + 15, headY + headH + 14, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slashImage, headX + 15 + lenMp * digitW + 1, headY + headH + 14, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].maxMp,
					headX + 15 + lenMp * digitW + slashW + 2, headY + headH + 14, digitW, 0);
		}
		int boxW = 201;
		int boxH = 117;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + 64, boxW, boxH);
		int barW = 120;
		int slotW = this.slotImage.getWidth();
		int rowH = this.slotImage.getHeight() + 4;
		int rows = 5;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int idx = 0; idx < rows; idx++) {
			graphics.drawImage(this.slotImage, ox + 39, oy + this.topBarHeight + 76 + idx * rowH, 0);
			drawListBar(graphics, ox + slotW + 59, oy + this.topBarHeight + 78 + idx * rowH, barW);
		}
		if (this.skillMenu != null) {
			int iconW = this.skillIcons.getWidth() / 9;
			int iconH = this.skillIcons.getHeight();
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			int menuW = this.skillMenu.getWidth();
			for (int row = 0; row < this.skillMenu.getVisibleCount(); row++) {
				// The list scrolls, so each visible row maps to skill row + getTopIndex().
				int skillPos = row + this.skillMenu.getTopIndex();
				Item skill = (Item) skillHero().activeSkills.elementAt(skillPos);
				GraphicsUtil.drawGridFrame(graphics, this.skillIcons, skill.iconIndex, iconW, iconH, 0, ox + 41,
						oy + this.topBarHeight + 78 + row * rowH);
				graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
				// The second star image is drawn once per maximum level, then the first image is
				// drawn over the levels already gained (maxLevel - remainingLevels).
				for (int star = 0; star < skill.maxLevel; star++) {
					graphics.drawImage(this.starImages[1], ox + 61 + star * (this.starImages[1].getWidth() / 2 + 1) + menuW - 13,
							oy + this.topBarHeight + 80 + row * rowH, 0);
				}
				for (int star = 0; star < skill.maxLevel - skill.remainingLevels; star++) {
					graphics.drawImage(this.starImages[0], ox + 61 + star * (this.starImages[0].getWidth() / 2 + 1) + menuW - 13,
							oy + this.topBarHeight + 80 + row * rowH, 0);
				}
			}
			int[] colors = { 16711500, 0, 1 };
			int[] selectedColors = { 16711500, 0, 1 };
			// The selected row is highlighted only while the list is being browsed.
			if (this.skillState == 1) {
				selectedColors[0] = 16711680;
			}
			this.skillMenu.paint(graphics, ox + slotW + 60, oy + this.topBarHeight + 76, colors, selectedColors, (byte) 1);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			int maxRow = this.skillMenu.getItemCount() - 1;
			drawScrollBar(graphics, ox + 82 + 6 * (slotW + 4), oy + this.topBarHeight + 76, 92, maxRow,
					this.skillMenu.getSelected());
		}
		int detailW = boxW;
		int detailH = 76;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + boxH + 67, detailW, detailH);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if (this.skillDetail != null) {
			this.skillDetail.paint(graphics, ox + 30, oy + this.topBarHeight + 70 + boxH);
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if (this.skillState == 2) {
			drawSkillOptions(graphics, ox, oy);
		} else if (this.skillState == 3) {
			drawSkillUpgrade(graphics, ox, oy);
		} else if (this.skillState == 4) {
			drawMessagePanel(graphics, ox, oy, "升级成功", "金钱不足", this.skillUpgradeOk);
		} else if (this.skillState == 6) {
			drawMessagePanel(graphics, ox, oy, this.useMessage, this.useMessage, false);
		}
	}

	private void drawHeroHpGauge(Graphics graphics, Hero hero, int ox, int oy) {
		int barW = 43;
		graphics.drawImage(this.bloodBar, ox, oy, 0);
		drawRedBar(graphics, ox + 2, oy + 1, hero.hp * barW / hero.maxHp);
	}

	private void drawHeroMpGauge(Graphics graphics, Hero hero, int ox, int oy) {
		int barW = 43;
		graphics.drawImage(this.bloodBar, ox, oy, 0);
		drawBlueBar(graphics, ox + 2, oy + 1, hero.mp * barW / hero.maxMp);
	}

	/**
	 * Offers the same option sets as handleSkillMenu state 2, so the drawn labels match what the
	 * indices do.
	 */
	private void drawSkillOptions(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		Item skill = selectedSkill();
		if ((skill.targetType >= 3) && (isHealSkill(skill))) {
			if (skill.remainingLevels > 0) {
				drawOptionList(graphics, ox, oy, levelUseLabels);
			} else {
				drawOptionList(graphics, ox, oy, useOnlyLabels);
			}
		} else if (skill.remainingLevels > 0) {
			drawOptionList(graphics, ox, oy, levelOnlyLabels);
		}
	}

	/**
	 * Same even spacing and highlight as drawEquipOptions, for any label array, highlighting
	 * skillActionIndex.
	 */
	private void drawOptionList(Graphics graphics, int ox, int oy, String[] labels) {
		int gapY = (this.contentH - GameState.mainFont.getCharHeight() * labels.length) / (labels.length + 1);
		for (int idx = 0; idx < labels.length; idx++) {
			GameState.mainFont.drawStringOutlined(graphics, labels[idx], ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
					oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -1, 0, (byte) 1);
			if (this.skillActionIndex == idx) {
				GameState.mainFont.drawStringOutlined(graphics, labels[idx],
						ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
						oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -2982856, 0, (byte) 1);
			}
		}
	}

	/**
	 * Shows current and required gold and the next-level description. Nothing is drawn inside
	 * until the panel is fully open, so text never spills past the growing frame.
	 */
	private void drawSkillUpgrade(Graphics graphics, int ox, int oy) {
		int digitW = this.numberFont.getWidth() / 10;
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		if (this.panelReady) {
			GameState.mainFont.drawStringOutlined(graphics, "现有金钱：", ox + this.contentX + 20, oy + this.panelY + this.contentH - 40, -256, 0,
					(byte) 1);
			GameState.mainFont.drawStringOutlined(graphics, "需要金钱：", ox + this.contentX + 130, oy + this.panelY + this.contentH - 40, -256, 0,
					(byte) 1);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + selectedSkill().upgradeCost,
					ox + this.contentX + 130 + GameState.mainFont.getStringWidth("需要金钱："), oy + this.panelY + this.contentH - 35,
					digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + GameCanvas.itemBag.total,
					ox + this.contentX + 20 + GameState.mainFont.getStringWidth("现有金钱："), oy + this.panelY + this.contentH - 35,
					digitW, 0);
			this.skillUpgradeDetail.paint(graphics, ox + this.panelX, oy + this.panelY + 4);
			graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
			drawUpgradeLabels(graphics, ox + this.contentX + 3, oy + this.panelY + this.contentH - 3, this.contentW - 6);
		}
	}

	/**
	 * Repeats the cost formulas from handleBuffMenu so the shown cost matches the charge. A change
	 * to one must be made in both places.
	 */
	private void drawBuffUpgrade(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		if (this.panelReady) {
			for (int idx = 0; idx < upgradeMaxLeaveLabels.length; idx++) {
				// All three labels are centred using the first label's length, so they line up at
				// the same x.
				GameState.mainFont.drawStringOutlined(graphics, upgradeMaxLeaveLabels[idx],
						ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * upgradeMaxLeaveLabels[0].length()) / 2,
						oy + this.contentY + 8 + idx * (GameState.mainFont.getCharHeight() + 1), -1, 0, (byte) 1);
				if (idx == this.upgradeActionIndex) {
					GameState.mainFont.drawStringOutlined(graphics, upgradeMaxLeaveLabels[idx],
							ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * upgradeMaxLeaveLabels[0].length()) / 2,
							oy + this.contentY + 8 + idx * (GameState.mainFont.getCharHeight() + 1), -2982856, 0, (byte) 1);
				}
			}
			GameState.mainFont.drawStringOutlined(graphics, "需要金钱：", ox + this.contentX + 8,
					oy + this.contentY + 10 + upgradeMaxLeaveLabels.length * (GameState.mainFont.getCharHeight() + 1), -256, 0, (byte) 1);
			GameState.mainFont.drawStringOutlined(graphics, "现有金钱：", ox + this.contentX + 8,
					oy + this.contentY + 10 + (upgradeMaxLeaveLabels.length + 1) * (GameState.mainFont.getCharHeight() + 1), -256, 0,
					(byte) 1);
			GameCanvas.buffs[this.selectedSlot].updateCost();
			BuffEntry buff = GameCanvas.buffs[this.selectedSlot];
			int reserved = 0;
			int cost;
			if (this.upgradeActionIndex == 0) {
				cost = buff.requirements;
			} else {
				cost = 0;
				if (buff.template.hp < 16) {
					for (int lvl = buff.level; lvl < buff.template.count; lvl++) {
						cost += buff.template.respawnTime + buff.template.respawnTime * lvl * 4;
					}
				} else {
					cost = buff.template.respawnTime * (buff.template.count - buff.level);
				}
			}
			int digitW = this.numberFont.getWidth() / 10;
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + cost,
					ox + this.contentX + 9 + GameState.mainFont.getCharWidth() * "需要金钱：".length(),
					oy + this.contentY + 13 + upgradeMaxLeaveLabels.length * (GameState.mainFont.getCharHeight() + 1), digitW, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + GameCanvas.itemBag.total,
					ox + this.contentX + 9 + GameState.mainFont.getCharWidth() * "需要金钱：".length(),
					oy + this.contentY + 13 + (upgradeMaxLeaveLabels.length + 1) * (GameState.mainFont.getCharHeight() + 1), digitW, 0);
		}
	}

	/**
	 * Centres one line using a fixed width per character and colours it for success or failure.
	 */
	private void drawMessagePanel(Graphics graphics, int ox, int oy, String okText, String failText, boolean ok) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		if (ok) {
			GameState.mainFont.drawStringOutlined(graphics, okText,
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * okText.length()) / 2, oy + this.contentY + 4,
					-15139072, 0, (byte) 1);
		} else {
			GameState.mainFont.drawStringOutlined(graphics, failText,
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * failText.length()) / 2,
					oy + this.contentY + 4, -65536, 0, (byte) 1);
		}
	}

	/**
	 * Puts the confirm label at the left and the back label right-aligned, one font height above
	 * oy.
	 */
	private void drawOkBackLabels(Graphics graphics, int ox, int oy, int w) {
		GameState.mainFont.drawStringOutlined(graphics, okBackLabels[0], ox, oy - GameState.mainFont.getCharHeight(), -256, 0, (byte) 1);
		GameState.mainFont.drawStringOutlined(graphics, okBackLabels[1], ox + w - GameState.mainFont.getStringWidth(okBackLabels[1]),
				oy - GameState.mainFont.getCharHeight(), -256, 0, (byte) 1);
	}

	private void drawUpgradeLabels(Graphics graphics, int ox, int oy, int w) {
		GameState.mainFont.drawStringOutlined(graphics, upgradeBackLabels[0], ox, oy - GameState.mainFont.getCharHeight(), -256, 0, (byte) 1);
		GameState.mainFont.drawStringOutlined(graphics, upgradeBackLabels[1], ox + w - GameState.mainFont.getStringWidth(okBackLabels[1]),
				oy - GameState.mainFont.getCharHeight(), -256, 0, (byte) 1);
	}

	/**
	 * Potion page: hero heads and gauges, a four-row, eight-column potion grid, a detail box and
	 * popups.
	 */
	private void drawPotionPage(Graphics graphics, int ox, int oy) {
		int digitW = this.numberFont.getWidth() / 10;
		int slashW = this.slashImage.getWidth();
		for (int idx = 0; idx < this.heroHeadImages.length; idx++) {
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			int headStep = this.heroHeadImages[idx].getWidth() - 11;
			int headH = this.heroHeadImages[idx].getHeight();
			int headX = ox + 15 + idx * headStep;
			int headY = oy + 35;
			int barGap = 12;
			graphics.drawImage(this.heroHeadImages[idx], headX, headY, 0);
			if ((this.potionState == 2) && (this.potionTargetIndex == idx)) {
				GraphicsUtil.drawGridFrame(graphics, this.targetMark, selectFrames[GraphicsUtil.tickCounter % 8],
						this.targetMark.getWidth() / 3, this.targetMark.getHeight(), 0, headX, headY);
			}
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			drawHeroHpGauge(graphics, this.heroes[idx], headX + 15, headY + 7 + headH);
			drawHeroMpGauge(graphics, this.heroes[idx], headX + 15, headY + 7 + barGap + headH);
			int lenHp = ("" + this.heroes[idx].hp).length();
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].hp, headX + 15, headY + headH + 2, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slashImage, headX + 15 + lenHp * digitW + 1, headY + headH + 2, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].maxHp,
					headX + 15 + lenHp * digitW + slashW + 2, headY + headH + 2, digitW, 0);
			int lenMp = ("" + this.heroes[idx].mp).length();
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].mp, headX + 15, headY + headH + 14, digitW, 0);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slashImage, headX + 15 + lenMp * digitW + 1, headY + headH + 14, 0);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.heroes[idx].maxMp,
					headX + 15 + lenMp * digitW + slashW + 2, headY + headH + 14, digitW, 0);
		}
		int boxW = 201;
		int boxH = 117;
		int slotW = this.slotImage.getWidth();
		int slotH = this.slotImage.getHeight();
		// potionIcons is a strip of 12 frames chosen by the potion's iconIndex.
		int iconW = this.potionIcons.getWidth() / 12;
		int iconH = this.potionIcons.getHeight();
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + 64, boxW, boxH);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 8; col++) {
				graphics.drawImage(this.slotImage, ox + 34 + col * (slotW + 4), oy + this.topBarHeight + 80 + row * (slotH + 6), 0);
			}
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if ((this.menuActive) && (this.potionState == 0)) {
			if (this.potionCursor.row > 3) {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 32 + this.potionCursor.col * (slotW + 4), oy + this.topBarHeight + 78 + 3 * (slotH + 6));
			} else {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 32 + this.potionCursor.col * (slotW + 4),
						oy + this.topBarHeight + 78 + this.potionCursor.row * (slotH + 6));
			}
		}
		Vector vector = potionList();
		if (!vector.isEmpty()) {
			for (int idx = 0; idx < vector.size(); idx++) {
				ItemTooltip entry = (ItemTooltip) vector.elementAt(idx);
				int col = idx % 8;
				int row = idx / 8;
				// Past row 3 the grid scrolls: rows r - 3 to r are drawn shifted up r - 3 rows.
				// With the cursor on row 5, rows 2 to 5 are visible.
				if (this.potionCursor.row > 3) {
					if ((row >= this.potionCursor.row - 3) && (row <= this.potionCursor.row)) {
						GraphicsUtil.drawGridFrame(graphics, this.potionIcons, entry.item.iconIndex, iconW, iconH, 0,
								ox + 36 + col * (slotW + 4),
								oy - (this.potionCursor.row - 3) * (slotH + 6) + this.topBarHeight + 82 + row * (slotH + 6));
						GraphicsUtil.drawDigits(graphics, this.numberFont, "" + entry.count,
								ox + 50 + col * (slotW + 4) - ("" + entry.count).length() * digitW,
								oy - (this.potionCursor.row - 3) * (slotH + 6) + this.topBarHeight + 89 + row * (slotH + 6),
								digitW, 0);
					}
				} else if (row < 4) {
					GraphicsUtil.drawGridFrame(graphics, this.potionIcons, entry.item.iconIndex, iconW, iconH, 0,
							ox + 36 + col * (slotW + 4), oy + this.topBarHeight + 82 + row * (slotH + 6));
					GraphicsUtil.drawDigits(graphics, this.numberFont, "" + entry.count,
							ox + 50 + col * (slotW + 4) - ("" + entry.count).length() * digitW,
							oy + this.topBarHeight + 89 + row * (slotH + 6), digitW, 0);
				}
			}
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		int maxRow = (vector.size() - 1) / 8;
		drawScrollBar(graphics, ox + 40 + 8 * (slotW + 4), oy + this.topBarHeight + 80, 92, maxRow, this.potionCursor.getRow());
		int detailW = boxW;
		int detailH = 76;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + boxH + 67, detailW, detailH);
		if ((this.menuActive) && (this.potionDetail != null)) {
			this.potionDetail.paint(graphics, ox + 30, oy + this.topBarHeight + boxH + 70);
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if (this.potionState == 1) {
			drawPotionOptions(graphics, ox, oy);
		} else if (this.potionState == 3) {
			// Shows statusText after a permanent bonus, otherwise the cannot-use text.
			drawMessagePanel(graphics, ox, oy, this.statusText, "无法使用", this.hasEffect);
		}
	}

	/**
	 * Same layout as drawEquipOptions, for use and back, highlighting potionActionIndex.
	 */
	private void drawPotionOptions(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		int gapY = (this.contentH - GameState.mainFont.getCharHeight() * useBackLabels.length) / (useBackLabels.length + 1);
		for (int idx = 0; idx < useBackLabels.length; idx++) {
			GameState.mainFont.drawStringOutlined(graphics, useBackLabels[idx],
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
					oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -1, 0, (byte) 1);
			if (this.potionActionIndex == idx) {
				GameState.mainFont.drawStringOutlined(graphics, useBackLabels[idx],
						ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * 2) / 2,
						oy + this.contentY + idx * (GameState.mainFont.getCharHeight() + gapY) + gapY, -2982856, 0, (byte) 1);
			}
		}
	}

	/**
	 * Buff page: the tree of slots with linking bars, a detail box, the pointer, and any popup.
	 */
	private void drawBuffPage(Graphics graphics, int ox, int oy) {
		int boxW = 201;
		int boxH = 173;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 18, oy + this.topBarHeight + 6, boxW, boxH);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBuffLinks(graphics, ox, oy);
		int iconW = this.skillIcons.getWidth() / 9;
		int iconH = this.skillIcons.getHeight();
		int digitW = this.numberFont.getWidth() / 10;
		int digitH = this.numberFont.getHeight();
		for (int idx = 0; idx < this.slotPositions.length; idx++) {
			BuffEntry buff = GameCanvas.buffs[this.buffOrder[idx]];
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.slotImage, ox + this.slotPositions[idx][0], oy + this.slotPositions[idx][1], 0);
			// Locked nodes use the dim icon strip with no level. Unlocked ones use the lit strip
			// and show their level right-aligned at the slot's lower right corner.
			if (buff.status == 0) {
				GraphicsUtil.drawGridFrame(graphics, this.buffIconsDim, buff.template.iconIndex, iconW, iconH, 0,
						ox + this.slotPositions[idx][0] + 2, oy + this.slotPositions[idx][1] + 2);
			} else {
				GraphicsUtil.drawGridFrame(graphics, this.buffIconsLit, buff.template.iconIndex, iconW, iconH, 0,
						ox + this.slotPositions[idx][0] + 2, oy + this.slotPositions[idx][1] + 2);
				int levelLen = ("" + buff.level).length();
				GraphicsUtil.drawDigits(graphics, this.numberFont, "" + buff.level,
						ox + this.slotPositions[idx][0] + 16 - levelLen * digitW, oy + this.slotPositions[idx][1] + 16 - digitH,
						digitW, 0);
			}
		}
		int detailW = boxW;
		int detailH = 73;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 18, oy + this.topBarHeight + boxH + 12, detailW, detailH);
		// The detail and the pointer appear only while the page is active.
		if (this.menuActive) {
			if (this.buffDetail != null) {
				this.buffDetail.paint(graphics, ox + 30, oy + this.topBarHeight + boxH + 17);
			}
			GraphicsUtil.drawGridFrame(graphics, this.pointerImage, waveFrames[GraphicsUtil.tickCounter % 15],
					this.pointerImage.getWidth() / 4, this.pointerImage.getHeight(), 0, this.cursorX, this.cursorY);
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if (this.buffState == 1) {
			drawBuffUpgrade(graphics, ox, oy);
		} else if (this.buffState == 2) {
			drawMessagePanel(graphics, ox, oy, "升级成功", this.upgradeMessage, this.upgradeOk);
		} else if (this.buffState == 3) {
			drawMessagePanel(graphics, ox, oy, "金钱不足！是否购买？", "金钱不足！是否购买？", false);
		}
	}

	// Connecting lines between the slots of the cultivation tree.
	private void drawBuffLinks(Graphics graphics, int ox, int oy) {
		graphics.setColor(0);
		graphics.fillRect(ox + this.slotPositions[0][0] + 8 - 2, oy + this.slotPositions[0][1] + 16, 4, 20);
		graphics.fillRect(ox + this.slotPositions[1][0] + 16, oy + this.slotPositions[1][1] + 8 - 2, 74, 4);
		graphics.fillRect(ox + this.slotPositions[1][0] + 8 - 2, oy + this.slotPositions[1][1] + 16, 4, 7);
		graphics.fillRect(ox + this.slotPositions[3][0] + 8 - 2, oy + this.slotPositions[3][1] - 7, 36, 4);
		graphics.fillRect(ox + this.slotPositions[7][0] + 8 - 2, oy + this.slotPositions[7][1] + 16 + 3, 36, 4);
		graphics.fillRect(ox + this.slotPositions[3][0] + 8 - 2, oy + this.slotPositions[3][1] - 7, 4, 56);
		graphics.fillRect(ox + this.slotPositions[4][0] + 8 - 2, oy + this.slotPositions[4][1] - 7, 4, 56);
		graphics.fillRect(ox + this.slotPositions[11][0] + 8 - 2, oy + this.slotPositions[11][1] - 3, 4, 3);
		graphics.fillRect(ox + this.slotPositions[11][0] + 16, oy + this.slotPositions[11][1] + 8 - 2, 32, 4);
		graphics.fillRect(ox + this.slotPositions[14][0] + 8 - 2, oy + this.slotPositions[14][1] - 16, 4, 16);
		graphics.fillRect(ox + this.slotPositions[2][0] + 8 - 2, oy + this.slotPositions[2][1] + 16, 4, 89);
		graphics.fillRect(ox + this.slotPositions[6][0] + 8 - 2, oy + this.slotPositions[6][1] - 8, 4, 34);
		graphics.fillRect(ox + this.slotPositions[9][0] + 16, oy + this.slotPositions[9][1] + 8 - 2, 26, 4);
		graphics.fillRect(ox + this.slotPositions[13][0] + 8 - 2, oy + this.slotPositions[13][1] - 8, 4, 8);
		graphics.fillRect(ox + this.slotPositions[15][0] - 18, oy + this.slotPositions[15][1] + 8 - 2, 18, 4);
	}

	/**
	 * Quest page: seven list rows, the quest list with a scroll bar, and a detail box shown while
	 * the page is active.
	 */
	private void drawQuestPage(Graphics graphics, int ox, int oy) {
		int boxW = 201;
		int boxH = 167;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + 10, boxW, boxH);
		int rows = 7;
		int barW = 140;
		int rowH = 20;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int idx = 0; idx < rows; idx++) {
			drawListBar(graphics, ox + 40, oy + this.topBarHeight + 30 + idx * rowH, barW);
		}
		int reserved = 0;
		if (this.questMenu != null) {
			int[] colors = { 16711500, 0, 1 };
			int[] selectedColors = { 16711500, 0, 1 };
			if (this.menuActive) {
				selectedColors[0] = 16711680;
			}
			this.questMenu.getItemCount();
			this.questMenu.paint(graphics, ox + 45, oy + this.topBarHeight + 28, colors, selectedColors, (byte) 1);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			int maxRow = this.questMenu.getItemCount() - 1;
			drawScrollBar(graphics, ox + 55 + 140, oy + this.topBarHeight + 28, 135, maxRow, this.questIndex);
		}
		int detailW = boxW;
		int detailH = 76;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + boxH + 12, detailW, detailH);
		if ((this.questDetail != null) && (this.menuActive)) {
			this.questDetail.paint(graphics, ox + 30, oy + this.topBarHeight + boxH + 16);
		}
	}

	/**
	 * Frames the about or help dialog in a 201x246 box and lets the dialog draw itself inside.
	 */
	private void drawInfoBox(Graphics graphics) {
		int ox = this.canvasWidth - this.panelWidth >> 1;
		int oy = this.canvasHeight - this.panelHeight >> 1;
		int boxW = 201;
		int boxH = 246;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 20, oy + this.topBarHeight + 10, boxW, boxH);
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		if (GameCanvas.instance.dialog != null) {
			GameCanvas.instance.dialog.paint(graphics, ox + 30, oy + this.topBarHeight + 20);
		}
	}

	/**
	 * Shop page: a four-row, eight-column item grid with the price of the cursor item, the item's
	 * stats and description, and the current popup.
	 */
	private void drawShopPage(Graphics graphics, int ox, int oy) {
		int digitW = this.numberFont.getWidth() / 10;
		int topW = 201;
		int topH = 126;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 18, oy + this.topBarHeight + 6, topW, topH);
		int bottomW = topW;
		int bottomH = 73;
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		drawBorderBox(graphics, ox + 18, oy + this.topBarHeight + topH + 12, bottomW, bottomH);
		int slotW = this.slotImage.getWidth();
		int slotH = this.slotImage.getHeight();
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 8; col++) {
				graphics.drawImage(this.slotImage, ox + 33 + col * (slotW + 4), oy + this.topBarHeight + 20 + row * (slotH + 4), 0);
			}
		}
		if ((this.shopState == 1) || (this.shopState == 2) || (this.shopState == 3) || (this.shopState == 4)
				|| (this.shopState == 5)) {
			for (int idx = 0; idx < this.shopItems.size(); idx++) {
				Object item = this.shopItems.elementAt(idx);
				int iconW = 0;
				int iconH = 0;
				byte iconIndex = 0;
				int count = 0;
				int price = 0;
				Image image = null;
				// Entries are either equipment or potions. Icon strip, frame size, count and price
				// are taken from whichever type it is.
				if (item instanceof ItemEntry) {
					ItemEntry entry = (ItemEntry) item;
					iconIndex = entry.entry.iconIndex;
					image = this.equipIcons;
					count = entry.count;
					iconW = this.equipIcons.getWidth() / 60;
					iconH = this.equipIcons.getHeight();
					price = entry.entry.price;
				} else if (item instanceof ItemTooltip) {
					ItemTooltip entry = (ItemTooltip) item;
					iconIndex = entry.item.iconIndex;
					image = this.potionIcons;
					count = entry.count;
					iconW = this.potionIcons.getWidth() / 12;
					iconH = this.potionIcons.getHeight();
					price = entry.item.price;
				}
				int col = idx % 8;
				int row = idx / 8;
				if (this.shopGrid.row > 3) {
					if ((row >= this.shopGrid.row - 3) && (row <= this.shopGrid.row)) {
						GraphicsUtil.drawGridFrame(graphics, image, iconIndex, iconW, iconH, 0, ox + 35 + col * (slotW + 4),
								oy - (this.shopGrid.row - 3) * (slotW + 4) + this.topBarHeight + 22 + row * (slotH + 4));
						// Owned counts appear only while selling, because buy entries always hold
						// a count of 1.
						if ((this.shopState == 2) || (this.shopState == 4)) {
							GraphicsUtil.drawDigits(graphics, this.numberFont, "" + count,
									ox + 37 + col * (slotW + 4) - ("" + count).length() * digitW + iconW,
									oy - (this.shopGrid.row - 3) * (slotW + 4) + this.topBarHeight + 28 + row * (slotH + 4),
									digitW, 0);
						}
					}
				} else if (row < 4) {
					GraphicsUtil.drawGridFrame(graphics, image, iconIndex, iconW, iconH, 0, ox + 35 + col * (slotW + 4),
							oy + this.topBarHeight + 22 + row * (slotH + 4));
					if ((this.shopState == 2) || (this.shopState == 4)) {
						GraphicsUtil.drawDigits(graphics, this.numberFont, "" + count,
								ox + 37 + col * (slotW + 4) - ("" + count).length() * digitW + iconW,
								oy + this.topBarHeight + 28 + row * (slotH + 4), digitW, 0);
					}
				}
				// The sell list shows a tenth of the price, the same rate update uses for the sell
				// total.
				if (this.shopState == 2) {
					price /= 10;
				}
				if (this.shopGrid.getCursor() == idx) {
					GraphicsUtil.drawDigits(graphics, this.numberFont, "" + price,
							ox + 36 + GameState.mainFont.getStringWidth(priceCountLabels[0]),
							oy + this.topBarHeight + 28 + 4 * (slotH + 4), digitW, 0);
				}
			}
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			if (this.shopGrid.row > 3) {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 31 + this.shopGrid.col * (slotW + 4), oy + 3 * (slotW + 4) + this.topBarHeight + 18);
			} else {
				GraphicsUtil.drawGridFrame(graphics, this.slotCursor, selectFrames[GraphicsUtil.tickCounter % 8],
						this.slotCursor.getWidth() / 3, this.slotCursor.getHeight(), 0,
						ox + 31 + this.shopGrid.col * (slotW + 4), oy + this.topBarHeight + 18 + this.shopGrid.row * (slotH + 4));
			}
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			GameState.mainFont.drawStringOutlined(graphics, priceCountLabels[0], ox + 35, oy + this.topBarHeight + 22 + 4 * (slotH + 4), -1,
					0, (byte) 1);
			graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
			drawItemStats(graphics, ox + 27, oy + this.topBarHeight + topH + bottomH + 12, this.shopPreview);
			if (this.shopDetail != null) {
				this.shopDetail.paint(graphics, ox + 27, oy + this.topBarHeight + topH + 16);
			}
		}
		graphics.setClip(ox, oy, this.panelWidth, this.panelHeight);
		// Popup by state: options in 0, quantity in 3 and 4, result or recharge messages in 5 to
		// 7.
		if (this.shopState == 0) {
			drawShopOptions(graphics, ox, oy);
		} else if ((this.shopState != 3) && (this.shopState != 4)) {
			if (this.shopState == 5) {
				drawMessagePanel(graphics, ox, oy, "购买成功", "金钱不足", this.purchaseOk);
			} else if (this.shopState == 6) {
				drawMessagePanel(graphics, ox, oy, "出售成功", "出售失败", this.sellOk);
			} else if (this.shopState == 7) {
				drawMessagePanel(graphics, ox, oy, "金钱不足！是否购买？", "金钱不足！是否购买？", false);
			}
		} else {
			drawQuantityPanel(graphics, ox, oy);
		}
	}

	/**
	 * Labels are centred by their own length, and the one at shopOption is redrawn highlighted.
	 */
	private void drawShopOptions(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		for (int idx = 0; idx < shopLabels.length; idx++) {
			GameState.mainFont.drawStringOutlined(graphics, shopLabels[idx],
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * shopLabels[idx].length()) / 2,
					oy + this.contentY + 8 + idx * (GameState.mainFont.getCharHeight() + 1), -1, 0, (byte) 1);
			if (idx == this.shopOption) {
				GameState.mainFont.drawStringOutlined(graphics, shopLabels[idx],
						ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * shopLabels[idx].length()) / 2,
						oy + this.contentY + 8 + idx * (GameState.mainFont.getCharHeight() + 1), -2982856, 0, (byte) 1);
			}
		}
	}

	/**
	 * The quantity is centred between two bouncing arrows in opposite phase, with the total price
	 * above it and confirm and back labels at the bottom, once the panel is open.
	 */
	private void drawQuantityPanel(Graphics graphics, int ox, int oy) {
		drawBorderBox(graphics, ox + this.panelX, oy + this.panelY, this.panelW, this.panelH);
		graphics.setClip(ox + this.panelX + 3, oy + this.panelY + 3, this.panelW - 6, this.panelH - 6);
		if (this.panelReady) {
			int digitW = this.numberFont.getWidth() / 10;
			int len = ("" + this.quantity).length();
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.quantity,
					ox + this.contentX + (this.contentW - len * digitW) / 2, oy + this.contentY + 30, digitW, 0);
			graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.quantityArrow,
					ox + this.contentX + (this.contentW - len * digitW) / 2 - this.quantityArrow.getWidth() - 5,
					oy + this.contentY + 30 + arrowBounce[GraphicsUtil.tickCounter % 5], 0);
			GraphicsUtil.drawImageTransformed(graphics, this.quantityArrow,
					ox + this.contentX + (this.contentW - len * digitW) / 2 + len * digitW + 5,
					oy + this.contentY + 30 + arrowBounce[arrowBounce.length - 1 - GraphicsUtil.tickCounter % 5], 3);
			GameState.applyClip(graphics);
			GameState.mainFont.drawStringOutlined(graphics, "总价：",
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * "总价：".length()) / 2 - 20,
					oy + this.contentY + 8, -256, 0, (byte) 1);
			GraphicsUtil.drawDigits(graphics, this.numberFont, "" + this.totalPrice,
					ox + this.contentX + (this.contentW - GameState.mainFont.getCharWidth() * "总价：".length()) / 2 - 15
							+ GameState.mainFont.getStringWidth("总价："),
					oy + this.contentY + 12, digitW, 0);
			GameState.applyClip(graphics);
			drawOkBackLabels(graphics, ox + this.contentX + 12, oy + this.contentY + this.contentH - 3, this.contentW - 24);
		}
	}

	/**
	 * The system list is centred on the canvas. Arrows on both sides of the selected row assume a
	 * 20 px row pitch.
	 */
	private void drawSystemPage(Graphics graphics, int ox, int oy) {
		int[] colors = { 16777215, 0, 2 };
		int[] selectedColors = { 16777215, 0, 2 };
		if (this.menuActive) {
			selectedColors[0] = 16766322;
		}
		int menuW = this.listMenu.getWidth();
		int menuH = this.listMenu.getHeight();
		this.listMenu.paint(graphics, this.canvasWidth - menuW >> 1, this.canvasHeight - menuH >> 1, colors, selectedColors,
				(byte) 0);
		if (this.menuActive) {
			graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
			graphics.drawImage(this.arrowImage,
					ox + (this.panelWidth - menuW >> 1) + arrowBounce[GraphicsUtil.tickCounter % 5] - 20,
					oy + (this.panelHeight - menuH >> 1) + 4 + this.listMenu.getSelected() * 20, 0);
			GraphicsUtil.drawImageTransformed(graphics, this.arrowImage,
					ox + (this.panelWidth - menuW >> 1) + menuW + 10
							+ arrowBounce[arrowBounce.length - 1 - GraphicsUtil.tickCounter % 5],
					oy + (this.panelHeight - menuH >> 1) + 4 + this.listMenu.getSelected() * 20, 2);
		}
		switch (this.systemState) {
		case 1:
		case 2:
			// The save or load slot menu is centred on a fixed 240x320 area inside a frame 40 px
			// wider and 20 px taller.
			if (GameCanvas.instance.saveMenu != null) {
				GameState.applyClip(graphics);
				int saveW = GameCanvas.instance.saveMenu.getWidth();
				int saveH = GameCanvas.instance.saveMenu.getHeight();
				int saveX = 240 - saveW >> 1;
				int saveY = 320 - saveH >> 1;
				GameCanvas.drawFrame(graphics, saveX - 20, saveY - 10, saveW + 40, saveH + 20, false);
				GameState.applyClip(graphics);
				GameCanvas.instance.paintMenu(graphics, GameCanvas.instance.saveMenu, saveX, saveY, (byte) 0);
			}
			break;
		case 3: {
			int barY = 320 - (GameState.mainFont.getCharHeight() + 20) >> 1;
			GameCanvas.instance.drawVolume(graphics, 1, barY);
			break;
		}
		case 4:
		case 5:
			drawInfoBox(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the pause menu on the tab row. Order matters: heroes must be filled before loadImages
	 * (head images are counted from them) and before createEquipCursor (which reads the current
	 * hero).
	 */
	public void open() {
		this.finished = false;
		// The party Vector is copied into an array, and each hero is restored from the record at
		// the same index, so heroRecords must have at least as many entries as the party.
		this.heroes = new Hero[GameCanvas.party.size()];
		GameCanvas.party.copyInto(this.heroes);
		for (int idx = 0; idx < this.heroes.length; idx++) {
			this.heroes[idx].loadSprite(GameCanvas.heroRecords[idx].subtitle, GameCanvas.heroRecords[idx].options);
		}
		this.heroIndex = 0;
		int rowHeight = GameState.mainFont.getCharHeight() + 5;
		this.listMenu = new Menu(mainMenuLabels, GameState.mainFont.getStringWidth(mainMenuLabels[0]), rowHeight,
				mainMenuLabels.length, GameState.mainFont);
		int baseX = this.canvasWidth - this.panelWidth >> 1;
		int baseY = this.canvasHeight - this.panelHeight >> 1;
		// The pointer starts at the centre of buff slot 0.
		this.cursorX = baseX + this.slotPositions[0][0] + 8;
		this.cursorY = baseY + this.slotPositions[0][1] + 8;
		resetSpriteAnim();
		loadImages();
		refreshBuffStates();
		createEquipCursor();
		createPotionCursor();
		buildQuestMenu(GameCanvas.questList);
		showQuestDetail(selectedQuest());
		this.menuState = 0;
		this.menuActive = false;
	}

	/**
	 * Same set-up as open, but starts active on the given page. It also preselects buff slot 0
	 * with its detail, which is used when entering the buff page directly.
	 */
	public void open(int state) {
		this.finished = false;
		this.heroes = new Hero[GameCanvas.party.size()];
		GameCanvas.party.copyInto(this.heroes);
		for (int idx = 0; idx < this.heroes.length; idx++) {
			this.heroes[idx].loadSprite(GameCanvas.heroRecords[idx].subtitle, GameCanvas.heroRecords[idx].options);
		}
		this.heroIndex = 0;
		int rowHeight = GameState.mainFont.getCharHeight() + 5;
		this.listMenu = new Menu(mainMenuLabels, GameState.mainFont.getStringWidth(mainMenuLabels[0]), rowHeight,
				mainMenuLabels.length, GameState.mainFont);
		int baseX = this.canvasWidth - this.panelWidth >> 1;
		int baseY = this.canvasHeight - this.panelHeight >> 1;
		this.cursorX = baseX + this.slotPositions[0][0] + 8;
		this.cursorY = baseY + this.slotPositions[0][1] + 8;
		resetSpriteAnim();
		loadImages();
		refreshBuffStates();
		this.selectedSlot = 0;
		this.shopCursor = 0;
		showBuffDetail(GameCanvas.buffs[this.selectedSlot]);
		createEquipCursor();
		createPotionCursor();
		buildQuestMenu(GameCanvas.questList);
		showQuestDetail(selectedQuest());
		this.menuState = state;
		this.menuActive = true;
	}

	/**
	 * An empty skill Vector leaves no skillMenu. Otherwise the list shows up to five rows 20 px
	 * tall and 100 px wide.
	 */
	private void buildSkillMenu(Vector skills) {
		if (skills.isEmpty()) {
			this.skillMenu = null;
			return;
		}
		String[] labels = new String[skills.size()];
		for (int idx = 0; idx < labels.length; idx++) {
			labels[idx] = ((Item) skills.elementAt(idx)).toString();
		}
		int listW = 100;
		int rowH = 20;
		int size = skills.size();
		int rows = 5;
		if (size < rows) {
			rows = size;
		}
		this.skillMenu = new Menu(labels, listW, rowH, rows, GameState.mainFont);
	}

	/**
	 * Each detail is a ScrollReel 181 px wide with a 66 px visible height and a line step of font
	 * height + 2. A null argument clears it.
	 */
	private void showSkillDetail(Item skill) {
		this.detailItem = skill;
		if (skill == null) {
			this.skillDetail = null;
			return;
		}
		int width = 181;
		int height = 66;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.skillDetail = new ScrollReel(skill.describe(false), width, GameState.mainFont, darkRedStyle, (byte) 1);
		this.skillDetail.startSpin(height, lineH, 1);
	}

	private void showQuestDetail(UnitRecord quest) {
		this.detailItem = quest;
		if (quest == null) {
			this.questDetail = null;
			return;
		}
		int width = 181;
		int height = 66;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.questDetail = new ScrollReel(quest.description, width, GameState.mainFont, darkRedStyle, (byte) 1);
		this.questDetail.startSpin(height, lineH, 1);
	}

	/**
	 * Labels come from each entry's toString. The list shows up to seven rows and starts
	 * questIndex at its selection.
	 */
	private void buildQuestMenu(Vector entries) {
		if (entries.isEmpty()) {
			return;
		}
		String[] labels = new String[entries.size()];
		for (int idx = 0; idx < labels.length; idx++) {
			labels[idx] = ((MenuEntry) entries.elementAt(idx)).toString();
		}
		int size = entries.size();
		int rows = 7;
		int listW = 140;
		int rowH = 20;
		if (size < rows) {
			rows = size;
		}
		this.questMenu = new Menu(labels, listW, rowH, rows, GameState.mainFont);
		this.questIndex = this.questMenu.getSelected();
	}

	/**
	 * Uses the long form of the description (true) in a 222 px wide reel for the upgrade panel.
	 */
	private void showSkillUpgradeDetail(Item skill) {
		if (skill == null) {
			this.skillUpgradeDetail = null;
			return;
		}
		int width = 222;
		int height = 61;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.skillUpgradeDetail = new ScrollReel(skill.describe(true), width, GameState.mainFont, darkRedStyle, (byte) 0);
		this.skillUpgradeDetail.startSpin(height, lineH, 1);
	}

	private void showPotionDetail(ItemTooltip entry) {
		this.detailItem = entry;
		if (entry == null) {
			this.potionDetail = null;
			return;
		}
		int width = 181;
		int height = 66;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.potionDetail = new ScrollReel(entry.describe(), width, GameState.mainFont, darkRedStyle, (byte) 1);
		this.potionDetail.startSpin(height, lineH, 1);
	}

	private void showBuffDetail(BuffEntry buff) {
		this.detailItem = buff;
		if (buff == null) {
			this.buffDetail = null;
			return;
		}
		int width = 181;
		int height = 66;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.buffDetail = new ScrollReel(buff.describe(), width, GameState.mainFont, darkRedStyle, (byte) 1);
		this.buffDetail.startSpin(height, lineH, 1);
	}

	/**
	 * Builds the description by entry type. Any other object gives an empty text, but a reel is
	 * still created.
	 */
	private void showShopDetail(Object item) {
		if (item == null) {
			this.shopDetail = null;
			return;
		}
		String text = "";
		if (item instanceof ItemTooltip) {
			text = ((ItemTooltip) item).describe();
		} else if (item instanceof ItemEntry) {
			text = ((ItemEntry) item).getDescription();
		}
		int width = 183;
		int height = 66;
		int lineH = GameState.mainFont.getCharHeight() + 2;
		this.detailItem = item;
		this.shopDetail = new ScrollReel(text, width, GameState.mainFont, darkRedStyle, (byte) 1);
		this.shopDetail.startSpin(height, lineH, 1);
	}

	/**
	 * Saves the page and switches to the animation state. It is only reached from handlers, never
	 * from state 6 itself, so previousState is never 6.
	 */
	private void startPanelAnimation() {
		this.previousState = this.menuState;
		this.menuState = 6;
	}

	/**
	 * Sized to the current slot's matching bag items for the two-row, six-column grid
	 * drawEquipPage shows.
	 */
	private void createEquipCursor() {
		Hero hero = currentHero();
		Vector vector = GameCanvas.itemBag.getEffects(hero.slotTypes[hero.slotIndex]);
		this.equipCursor = new GridCursor(vector.size(), 2, 6);
	}

	/**
	 * Only the first potion list is used anywhere on these pages.
	 */
	private void createPotionCursor() {
		this.potionCursor = new GridCursor(GameCanvas.itemBag.itemSlots[0].size(), 4, 8);
	}

	private ItemStats currentEquipped() {
		Hero hero = currentHero();
		return hero.items[hero.slotIndex];
	}

	/**
	 * Does no empty check. It is only called in equipState 2, which state 1 enters only when the
	 * list is not empty.
	 */
	private ItemEntry selectedEquipEntry() {
		Hero hero = currentHero();
		return (ItemEntry) GameCanvas.itemBag.getEffects(hero.slotTypes[hero.slotIndex]).elementAt(this.equipIndex);
	}

	private ItemStats selectedEquipStats() {
		Hero hero = currentHero();
		Vector vector = GameCanvas.itemBag.getEffects(hero.slotTypes[hero.slotIndex]);
		if (vector.isEmpty()) {
			return null;
		}
		return ((ItemEntry) vector.elementAt(this.equipIndex)).entry;
	}

	private ItemTooltip selectedPotionEntry() {
		Vector vector = GameCanvas.itemBag.itemSlots[0];
		if (vector.isEmpty()) {
			return null;
		}
		return (ItemTooltip) vector.elementAt(this.potionIndex);
	}

	private ItemData2 selectedPotion() {
		Vector vector = GameCanvas.itemBag.itemSlots[0];
		if (vector.isEmpty()) {
			return null;
		}
		return ((ItemTooltip) vector.elementAt(this.potionIndex)).item;
	}

	private Vector potionList() {
		return GameCanvas.itemBag.itemSlots[0];
	}

	/**
	 * Clamps shopCursor to the last entry, which matters after selling removed the last item. With
	 * five entries and cursor 5, the cursor becomes 4.
	 */
	private Object currentShopItem() {
		if (this.shopItems.isEmpty()) {
			return null;
		}
		if (this.shopCursor > this.shopItems.size() - 1) {
			this.shopCursor = this.shopItems.size() - 1;
		}
		return this.shopItems.elementAt(this.shopCursor);
	}

	/**
	 * Unit price of the entry under shopCursor, or 0 for an empty list.
	 */
	private int currentShopPrice() {
		if (this.shopItems.isEmpty()) {
			return 0;
		}
		Object item = this.shopItems.elementAt(this.shopCursor);
		if (item instanceof ItemEntry) {
			return ((ItemEntry) item).entry.price;
		}
		if (item instanceof ItemTooltip) {
			return ((ItemTooltip) item).item.price;
		}
		return 0;
	}

	private int currentShopCount() {
		if (this.shopItems.isEmpty()) {
			return 0;
		}
		Object item = this.shopItems.elementAt(this.shopCursor);
		if (item instanceof ItemEntry) {
			return ((ItemEntry) item).count;
		}
		if (item instanceof ItemTooltip) {
			return ((ItemTooltip) item).count;
		}
		return 0;
	}

	/**
	 * Only equipment has stats to preview, so potions give null and the stats area shows zeros.
	 */
	private ItemStats currentShopEquipStats() {
		if (this.shopItems.isEmpty()) {
			return null;
		}
		Object item = this.shopItems.elementAt(this.shopCursor);
		if (item instanceof ItemEntry) {
			return ((ItemEntry) item).entry;
		}
		return null;
	}

	private Hero currentHero() {
		return this.heroes[this.heroIndex];
	}

	private Hero skillHero() {
		return this.heroes[this.skillHeroIndex];
	}

	/**
	 * Null when the skill hero has no skills. Callers in the popup states assume the list is
	 * non-empty.
	 */
	private Item selectedSkill() {
		Hero hero = skillHero();
		if (hero.activeSkills.isEmpty()) {
			return null;
		}
		return (Item) hero.activeSkills.elementAt(this.skillIndex);
	}

	/**
	 * questIndex comes from the quest menu, so it stays within the list that menu was built from.
	 */
	private UnitRecord selectedQuest() {
		if (GameCanvas.questList.isEmpty()) {
			return null;
		}
		return ((MenuEntry) GameCanvas.questList.elementAt(this.questIndex)).item;
	}

	/**
	 * Assumes the skill table stores each skill's next level at the following id.
	 */
	private Item nextLevelSkill(Item skill) {
		return GameCanvas.skills[skill.rank + 1];
	}

	/**
	 * A heal skill is type 3 or above, restores HP by an amount or a percentage, and has no
	 * damage, buff, stun, poison, revive or offensive flag.
	 */
	private boolean isHealSkill(Item skill) {
		if ((skill.targetType > 2) && ((skill.healPoints > 0) || (skill.healPercent > 0)) && (!skill.isOffensive)
				&& (skill.woundPercent <= 0) && (skill.magicDamage <= 0) && (skill.attackBoost <= 0) && (skill.defenseBoost <= 0)
				&& (skill.stunChance == 0) && (skill.poisons == 0) && (!skill.revive)) {
			return true;
		}
		return false;
	}

	/**
	 * Outside battle a potion is usable only if it has none of the revive, cure or battle-only
	 * flags and at least one heal or stat bonus.
	 */
	private boolean canUsePotion(ItemData2 potion) {
		if ((!potion.revive) && (!potion.antidote) && (!potion.cureStun) && (!potion.battleOnly)
				&& ((potion.bonusMaxHp > 0) || (potion.bonusMaxMp > 0) || (potion.hpRestoreFlat > 0) || (potion.hpRestorePercent > 0)
						|| (potion.mpRestoreFlat > 0) || (potion.mpRestorePercent > 0) || (potion.bonusAttack > 0)
						|| (potion.bonusDefense > 0) || (potion.bonusMagicAttack > 0) || (potion.bonusMagicDefense > 0))) {
			return true;
		}
		return false;
	}

	/**
	 * Adds quantity units to the bag and subtracts totalPrice only if gold covers it: price 30 at
	 * quantity 4 costs 120.
	 */
	private boolean buySelected() {
		if (this.shopItems.isEmpty()) {
			return false;
		}
		Object item = this.shopItems.elementAt(this.shopCursor);
		if (GameCanvas.itemBag.total >= this.totalPrice) {
			if (item instanceof ItemEntry) {
				GameCanvas.itemBag.addEffect(((ItemEntry) item).entry, this.quantity);
			} else if (item instanceof ItemTooltip) {
				GameCanvas.itemBag.addItem(((ItemTooltip) item).item, this.quantity);
			}
			GameCanvas.itemBag.total -= this.totalPrice;
			return true;
		}
		return false;
	}

	/**
	 * Refuses a zero total, which includes quantity 0. The bag entry is reduced by quantity, it
	 * leaves the list when its count reaches 0, and the seller gets totalPrice.
	 */
	private boolean sellSelected() {
		if ((!this.shopItems.isEmpty()) && (this.totalPrice != 0)) {
			Object item = this.shopItems.elementAt(this.shopCursor);
			if (item instanceof ItemEntry) {
				GameCanvas.itemBag.addEffect(((ItemEntry) item).entry, -this.quantity);
				if (((ItemEntry) item).count == 0) {
					this.shopItems.removeElementAt(this.shopCursor);
				}
			} else if (item instanceof ItemTooltip) {
				GameCanvas.itemBag.addItem(((ItemTooltip) item).item, -this.quantity);
				if (((ItemTooltip) item).count == 0) {
					this.shopItems.removeElementAt(this.shopCursor);
				}
			}
			GameCanvas.itemBag.total += this.totalPrice;
			return true;
		}
		return false;
	}

	/**
	 * Full means HP at or above max.
	 */
	private boolean isHpFull(Hero hero) {
		if (hero.hp < hero.maxHp) {
			return false;
		}
		return true;
	}

	private boolean allHpFull() {
		for (int idx = 0; idx < this.heroes.length; idx++) {
			if (this.heroes[idx].hp < this.heroes[idx].maxHp) {
				return false;
			}
		}
		return true;
	}

	private boolean isMpFull(Hero hero) {
		if (hero.mp < hero.maxMp) {
			return false;
		}
		return true;
	}

	/**
	 * Heal is healAmount plus healPercent of max HP, capped at max. With 50, 10 % and max 400,
	 * that is 50 + 40 = 90. Type 3 heals one hero who is not full; type 4 heals everyone if anyone
	 * is not full.
	 */
	private boolean castHealSkill(Item skill) {
		if (skill.targetType == 3) {
			Hero target = this.heroes[this.skillTargetIndex];
			if (!isHpFull(target)) {
				int heal = skill.healPoints + target.maxHp * skill.healPercent / 100;
				target.hp += heal;
				if (target.hp > target.maxHp) {
					target.hp = target.maxHp;
				}
				return true;
			}
		} else if ((skill.targetType == 4) && (!allHpFull())) {
			for (int idx = 0; idx < this.heroes.length; idx++) {
				Hero target = this.heroes[idx];
				int heal = skill.healPoints + target.maxHp * skill.healPercent / 100;
				target.hp += heal;
				if (target.hp > target.maxHp) {
					target.hp = target.maxHp;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Three refusals come first: no stat bonus with full HP and MP, an HP-only potion on full HP,
	 * or an MP-only potion on full MP. Otherwise the potion heals what it restores, if not full.
	 */
	private boolean usePotion(ItemTooltip entry) {
		if (entry == null) {
			return false;
		}
		Hero target = this.heroes[this.potionTargetIndex];
		ItemData2 potion = entry.item;
		if (entry.count > 0) {
			if ((isHpFull(target)) && (isMpFull(target)) && (potion.bonusMaxHp <= 0) && (potion.bonusMaxMp <= 0)
					&& (potion.bonusAttack <= 0) && (potion.bonusDefense <= 0) && (potion.bonusMagicAttack <= 0)
					&& (potion.bonusMagicDefense <= 0)) {
				return false;
			}
			if ((isHpFull(target)) && (potion.mpRestoreFlat <= 0) && (potion.mpRestorePercent <= 0) && (potion.bonusMaxHp <= 0)
					&& (potion.bonusMaxMp <= 0) && (potion.bonusAttack <= 0) && (potion.bonusDefense <= 0)
					&& (potion.bonusMagicAttack <= 0) && (potion.bonusMagicDefense <= 0)) {
				return false;
			}
			if ((isMpFull(target)) && (potion.hpRestoreFlat <= 0) && (potion.hpRestorePercent <= 0) && (potion.bonusMaxHp <= 0)
					&& (potion.bonusMaxMp <= 0) && (potion.bonusAttack <= 0) && (potion.bonusDefense <= 0)
					&& (potion.bonusMagicAttack <= 0) && (potion.bonusMagicDefense <= 0)) {
				return false;
			}
			if ((!isHpFull(target)) && ((potion.hpRestoreFlat > 0) || (potion.hpRestorePercent > 0))) {
				// healBonus is added to the percentage: hpHeal 100, 0 %, bonus 5 and max HP 600
				// give 100 + 30 = 130, capped at max.
				int heal = potion.hpRestoreFlat + target.maxHp * (potion.hpRestorePercent + GameCanvas.healBonus) / 100;
				target.hp += heal;
				if (target.hp > target.maxHp) {
					target.hp = target.maxHp;
				}
			}
			if ((!isMpFull(target)) && ((potion.mpRestoreFlat > 0) || (potion.mpRestorePercent > 0))) {
				int heal = potion.mpRestoreFlat + target.maxMp * (potion.mpRestorePercent + GameCanvas.healBonus) / 100;
				target.mp += heal;
				if (target.mp > target.maxMp) {
					target.mp = target.maxMp;
				}
			}
			// Permanent bonuses raise the base stats and then call recalculate, and statusText
			// lists each raise after the hero's name.
			if ((potion.bonusMaxHp > 0) || (potion.bonusMaxMp > 0) || (potion.bonusAttack > 0) || (potion.bonusDefense > 0)
					|| (potion.bonusMagicAttack > 0) || (potion.bonusMagicDefense > 0)) {
				this.hasEffect = true;
				this.statusText = target.level.title;
				target.bonusHp += potion.bonusMaxHp;
				if (potion.bonusMaxHp > 0) {
					this.statusText = this.statusText + "生命上限增加了" + potion.bonusMaxHp;
				}
				target.bonusMp += potion.bonusMaxMp;
				if (potion.bonusMaxMp > 0) {
					this.statusText = this.statusText + "真气上限增加了" + potion.bonusMaxMp;
				}
				target.bonusAttack += potion.bonusAttack;
				if (potion.bonusAttack > 0) {
					this.statusText = this.statusText + "攻击上限增加了" + potion.bonusAttack;
				}
				target.bonusDefense += potion.bonusDefense;
				if (potion.bonusDefense > 0) {
					this.statusText = this.statusText + "防御上限增加了" + potion.bonusDefense;
				}
				target.bonusMagicAttack += potion.bonusMagicAttack;
				if (potion.bonusMagicAttack > 0) {
					this.statusText = this.statusText + "魔攻上限增加了" + potion.bonusMagicAttack;
				}
				target.bonusMagicDefense += potion.bonusMagicDefense;
				if (potion.bonusMagicDefense > 0) {
					this.statusText = this.statusText + "魔防上限增加了" + potion.bonusMagicDefense;
				}
				target.recalcStats();
			}
			// One potion is removed. itemUsedUp follows the count addPotion returns, but a bonus
			// message takes priority so it is always shown.
			if (GameCanvas.itemBag.addItem(potion, -1) <= 0) {
				this.itemUsedUp = true;
			} else {
				this.itemUsedUp = false;
			}
			if (this.hasEffect) {
				this.itemUsedUp = false;
			}
			return true;
		}
		// A zero-count entry is also reported as used up, so the caller resizes the grid.
		this.itemUsedUp = true;
		return false;
	}

	// Mode 0 opens the panel vertically from its centre line, mode 2 grows it from a small box.
	private void openPanel(int centerX, int centerY, int width, int height, int mode) {
		this.animMode = mode;
		switch (mode) {
		case 0:
			this.panelX = centerX - (width >> 1);
			this.panelY = centerY;
			this.panelW = width;
			this.panelH = 0;
			this.contentX = centerX - (width >> 1);
			this.contentY = centerY - (height >> 1);
			this.contentW = width;
			this.contentH = height;
			this.startX = this.panelX;
			this.startY = this.panelY;
			this.animStep = 8;
			break;
		case 2:
			this.panelX = centerX - 5;
			this.panelY = centerY - 5;
			this.panelW = 5;
			this.panelH = 5;
			this.contentX = centerX - (width >> 1);
			this.contentY = centerY - (height >> 1);
			this.contentW = width;
			this.contentH = height;
			this.startX = this.panelX;
			this.startY = this.panelY;
			this.animStep = width / 10;
			break;
		default:
			break;
		}
		this.closing = false;
		this.panelReady = false;
		startPanelAnimation();
	}

	/**
	 * Shrinks back toward the start box of the last openPanel. The content box is kept, so the
	 * popup keeps its layout while closing.
	 */
	private void closePanel() {
		this.panelReady = false;
		this.closing = true;
		startPanelAnimation();
	}

	/**
	 * Limits the equipment sprite loop to the frame count of the current hero's action 2.
	 */
	private void resetSpriteAnim() {
		Hero hero = currentHero();
		this.spriteFrame = 0;
		this.spriteFrameMax = hero.sprite.frames[2].count;
	}

	/**
	 * Loads only the images the shop page and frame need, then enters state 7. A shop-only visit
	 * goes straight to the buy list; otherwise a 60x70 options panel opens over it.
	 */
	public void openShop(int shopType, boolean shopOnly) {
		this.titleBarImage = this.gameCanvas.resources.getImage("/bj1" + GameCanvas.imageSuffix);
		this.edgeImage = this.gameCanvas.resources.getImage("/bj3" + GameCanvas.imageSuffix);
		this.slotImage = this.gameCanvas.resources.getImage("/d_3" + GameCanvas.imageSuffix);
		this.slotCursor = this.gameCanvas.resources.getImage("/d_4" + GameCanvas.imageSuffix);
		this.cornerImage = this.gameCanvas.resources.getImage("/jiao" + GameCanvas.imageSuffix);
		this.equipIcons = this.gameCanvas.resources.getImage("/wqzbsp" + GameCanvas.imageSuffix);
		this.potionIcons = this.gameCanvas.resources.getImage("/danyao" + GameCanvas.imageSuffix);
		this.smallStatIcons = this.gameCanvas.resources.getImage("/xiaotubiao" + GameCanvas.imageSuffix);
		this.levelIcon = this.gameCanvas.resources.getImage("/xiaotulv" + GameCanvas.imageSuffix);
		this.numberFont = this.gameCanvas.resources.getImage("/huangzi" + GameCanvas.imageSuffix);
		this.dashImage = this.gameCanvas.resources.getImage("/henggang" + GameCanvas.imageSuffix);
		this.quantityArrow = this.gameCanvas.resources.getImage("/d_jt" + GameCanvas.imageSuffix);
		this.softKeyFrame = this.gameCanvas.resources.getImage("/z_h" + GameCanvas.imageSuffix);
		this.confirmIcon = this.gameCanvas.resources.getImage("/queding" + GameCanvas.imageSuffix);
		this.backIcon = this.gameCanvas.resources.getImage("/fanhui" + GameCanvas.imageSuffix);
		this.coinIcon = this.gameCanvas.resources.getImage("/qiandai" + GameCanvas.imageSuffix);
		this.shopType = shopType;
		this.shopOnly = shopOnly;
		this.menuState = 7;
		if (this.shopOnly) {
			loadShopItems((byte) this.shopType);
			this.shopState = 1;
		} else {
			openPanel(this.panelWidth >> 1, this.panelHeight >> 1, 60, 70, 0);
			this.shopState = 0;
		}
		showShopDetail(currentShopItem());
		this.shopPreview = currentShopEquipStats();
		this.menuActive = true;
		this.finished = false;
	}

	/**
	 * Adds one count-1 entry each time an item or potion lists this shop id, so an item listing
	 * the id twice appears twice. Returns false, leaving shopGrid as it was, when nothing matches.
	 */
	private boolean loadShopItems(byte type) {
		for (int idx = 0; idx < GameCanvas.equipments.length; idx++) {
			ItemStats item = GameCanvas.equipments[idx];
			for (int k = 0; k < item.shopIds.length; k++) {
				if (item.shopIds[k] == type) {
					this.shopItems.addElement(new ItemEntry(item, 1));
				}
			}
		}
		for (int idx = 0; idx < GameCanvas.potions.length; idx++) {
			ItemData2 potion = GameCanvas.potions[idx];
			for (int k = 0; k < potion.shopIds.length; k++) {
				if (potion.shopIds[k] == type) {
					this.shopItems.addElement(new ItemTooltip(potion, 1));
				}
			}
		}
		if (!this.shopItems.isEmpty()) {
			this.shopGrid = new GridCursor(this.shopItems.size(), 4, 8);
			return true;
		}
		return false;
	}

	/**
	 * Collects every equipment list, then the first potion list, as the bag's own entry objects,
	 * so sales change the bag directly.
	 */
	private boolean loadSellItems() {
		for (int idx = 0; idx < GameCanvas.itemBag.effectSlots.length; idx++) {
			for (int k = 0; k < GameCanvas.itemBag.effectSlots[idx].size(); k++) {
				ItemEntry entry = (ItemEntry) GameCanvas.itemBag.effectSlots[idx].elementAt(k);
				this.shopItems.addElement(entry);
			}
		}
		for (int idx = 0; idx < GameCanvas.itemBag.itemSlots[0].size(); idx++) {
			ItemTooltip entry = (ItemTooltip) GameCanvas.itemBag.itemSlots[0].elementAt(idx);
			this.shopItems.addElement(entry);
		}
		if (!this.shopItems.isEmpty()) {
			this.shopGrid = new GridCursor(this.shopItems.size(), 4, 8);
			return true;
		}
		return false;
	}

	/**
	 * Each path is a base name plus GameCanvas.imageSuffix. Hero heads are numbered by party
	 * position, so heroes must be set first. The jade sprite is built from a data file and one
	 * image, and animFrameMax comes from its action 0.
	 */
	public void loadImages() {
		this.titleBarImage = this.gameCanvas.resources.getImage("/bj1" + GameCanvas.imageSuffix);
		this.edgeImage = this.gameCanvas.resources.getImage("/bj3" + GameCanvas.imageSuffix);
		this.tabFrame = this.gameCanvas.resources.getImage("/huangkuang" + GameCanvas.imageSuffix);
		this.tabIcons = this.gameCanvas.resources.getImage("/tubiao" + GameCanvas.imageSuffix);
		this.tabFrameSelected = this.gameCanvas.resources.getImage("/lvkuang" + GameCanvas.imageSuffix);
		this.cornerImage = this.gameCanvas.resources.getImage("/jiao" + GameCanvas.imageSuffix);
		this.statBarEnd = this.gameCanvas.resources.getImage("/tiao2" + GameCanvas.imageSuffix);
		this.listBarEnd = this.gameCanvas.resources.getImage("/tiao3" + GameCanvas.imageSuffix);
		this.slotImage = this.gameCanvas.resources.getImage("/d_3" + GameCanvas.imageSuffix);
		this.slotCursor = this.gameCanvas.resources.getImage("/d_4" + GameCanvas.imageSuffix);
		this.shieldImage = this.gameCanvas.resources.getImage("/dun" + GameCanvas.imageSuffix);
		this.arrowLineImage = this.gameCanvas.resources.getImage("/jiantou" + GameCanvas.imageSuffix);
		this.greenDigits = this.gameCanvas.resources.getImage("/lvzi" + GameCanvas.imageSuffix);
		this.numberFont = this.gameCanvas.resources.getImage("/huangzi" + GameCanvas.imageSuffix);
		this.redDigits = this.gameCanvas.resources.getImage("/hongzi" + GameCanvas.imageSuffix);
		this.slashImage = this.gameCanvas.resources.getImage("/xiegang" + GameCanvas.imageSuffix);
		this.dashImage = this.gameCanvas.resources.getImage("/henggang" + GameCanvas.imageSuffix);
		this.greenDash = this.gameCanvas.resources.getImage("/hengganglv" + GameCanvas.imageSuffix);
		this.redDash = this.gameCanvas.resources.getImage("/hengganghong" + GameCanvas.imageSuffix);
		this.bloodBar = this.gameCanvas.resources.getImage("/xuetiao" + GameCanvas.imageSuffix);
		this.equipIcons = this.gameCanvas.resources.getImage("/wqzbsp" + GameCanvas.imageSuffix);
		this.potionIcons = this.gameCanvas.resources.getImage("/danyao" + GameCanvas.imageSuffix);
		this.smallStatIcons = this.gameCanvas.resources.getImage("/xiaotubiao" + GameCanvas.imageSuffix);
		this.levelIcon = this.gameCanvas.resources.getImage("/xiaotulv" + GameCanvas.imageSuffix);
		this.arrowImage = this.gameCanvas.resources.getImage("/jiantou1" + GameCanvas.imageSuffix);
		this.greenArrow = this.gameCanvas.resources.getImage("/lvjiantou" + GameCanvas.imageSuffix);
		this.redArrow = this.gameCanvas.resources.getImage("/hongjiantou" + GameCanvas.imageSuffix);
		this.heroHeadImages = new Image[this.heroes.length];
		for (int idx = 0; idx < this.heroHeadImages.length; idx++) {
			this.heroHeadImages[idx] = this.gameCanvas.resources.getImage("/zhead" + idx + GameCanvas.imageSuffix);
		}
		this.heroSelect = this.gameCanvas.resources.getImage("/xuanzhong" + GameCanvas.imageSuffix);
		this.targetMark = this.gameCanvas.resources.getImage("/xuanzhong2" + GameCanvas.imageSuffix);
		this.skillIcons = this.gameCanvas.resources.getImage("/jineng" + GameCanvas.imageSuffix);
		this.buffIconsLit = this.gameCanvas.resources.getImage("/tbl" + GameCanvas.imageSuffix);
		this.buffIconsDim = this.gameCanvas.resources.getImage("/tbn" + GameCanvas.imageSuffix);
		this.pointerImage = this.gameCanvas.resources.getImage("/zhizhen" + GameCanvas.imageSuffix);
		this.starImages = new Image[2];
		for (int idx = 0; idx < this.starImages.length; idx++) {
			this.starImages[idx] = this.gameCanvas.resources.getImage("/x" + idx + GameCanvas.imageSuffix);
		}
		this.scrollThumb = this.gameCanvas.resources.getImage("/xlt" + GameCanvas.imageSuffix);
		this.jadeImage = this.gameCanvas.resources.getImage("/yupei_d" + GameCanvas.imageSuffix);
		Image[] images = new Image[1];
		images[0] = this.gameCanvas.resources.getImage("/dian_y" + GameCanvas.imageSuffix);
		sprites = ActionFile.load(this.gameCanvas.resources.getBytes("/dian_y.a2"), images);
		this.animFrameMax = sprites.frames[0].count;
		this.softKeyFrame = this.gameCanvas.resources.getImage("/z_h" + GameCanvas.imageSuffix);
		this.confirmIcon = this.gameCanvas.resources.getImage("/queding" + GameCanvas.imageSuffix);
		this.backIcon = this.gameCanvas.resources.getImage("/fanhui" + GameCanvas.imageSuffix);
		this.coinIcon = this.gameCanvas.resources.getImage("/qiandai" + GameCanvas.imageSuffix);
	}

	/**
	 * Drops every image reference, including the heroes' own images and the shared static sprite.
	 * paint must not run again until images are reloaded.
	 */
	public void releaseImages() {
		this.titleBarImage = null;
		this.edgeImage = null;
		this.tabFrame = null;
		this.tabIcons = null;
		this.tabFrameSelected = null;
		this.cornerImage = null;
		this.statBarEnd = null;
		this.listBarEnd = null;
		this.slotImage = null;
		this.slotCursor = null;
		this.shieldImage = null;
		this.arrowLineImage = null;
		this.greenDigits = null;
		this.numberFont = null;
		this.redDigits = null;
		this.slashImage = null;
		this.dashImage = null;
		this.greenDash = null;
		this.redDash = null;
		this.bloodBar = null;
		this.equipIcons = null;
		this.potionIcons = null;
		this.smallStatIcons = null;
		this.levelIcon = null;
		this.arrowImage = null;
		this.greenArrow = null;
		this.redArrow = null;
		this.heroHeadImages = null;
		this.skillIcons = null;
		this.heroSelect = null;
		this.targetMark = null;
		this.buffIconsLit = null;
		this.buffIconsDim = null;
		this.pointerImage = null;
		this.starImages = null;
		this.scrollThumb = null;
		if (this.heroes != null) {
			for (int idx = 0; idx < this.heroes.length; idx++) {
				this.heroes[idx].releaseSprite();
			}
		}
		this.jadeImage = null;
		sprites = null;
		this.softKeyFrame = null;
		this.confirmIcon = null;
		this.backIcon = null;
		this.coinIcon = null;
	}

	/**
	 * Confirm icon in the left soft-key frame, back icon in the right one, both near the bottom of
	 * the panel.
	 */
	private void drawSoftKeys(Graphics graphics, int ox, int oy) {
		GameState.applyClip(graphics);
		graphics.drawImage(this.softKeyFrame, ox + 10, oy + this.panelHeight - this.softKeyFrame.getHeight() - 4, 0);
		graphics.drawImage(this.confirmIcon, ox + 25, oy + this.panelHeight - this.confirmIcon.getHeight() - 8, 0);
		graphics.drawImage(this.softKeyFrame, ox + this.panelWidth - this.softKeyFrame.getWidth() - 10,
				oy + this.panelHeight - this.softKeyFrame.getHeight() - 4, 0);
		graphics.drawImage(this.backIcon, ox + this.panelWidth - 25 - this.backIcon.getWidth(),
				oy + this.panelHeight - this.confirmIcon.getHeight() - 8, 0);
	}

	// Steps value by delta, wrapping around within 0..max.
	private int wrap(int value, int max, int delta) {
		int result = value + delta;
		if (delta < 0) {
			if (result < 0) {
				result = max;
			}
		} else if (result > max) {
			result = 0;
		}
		return result;
	}

	/**
	 * The thumb moves (h - 4) / (maxPos + 1) pixels per position, rounded down, and is clamped to
	 * the track. At or past the last position it is pinned to the bottom. With h 92 and maxPos 3
	 * the step is 22, so position 2 sits 46 px down.
	 */
	private void drawScrollBar(Graphics graphics, int ox, int oy, int h, int maxPos, int pos) {
		drawScrollTrack(graphics, ox, oy, h);
		int thumbY = oy + 2 + pos * ((h - 4) / (maxPos + 1));
		if (thumbY > oy + 2 + (h - 4) - this.scrollThumb.getHeight()) {
			thumbY = oy + 2 + (h - 4) - this.scrollThumb.getHeight();
		}
		if (pos >= maxPos) {
			graphics.drawImage(this.scrollThumb, ox - 1, oy + 2 + (h - 4) - this.scrollThumb.getHeight(), 0);
		} else {
			graphics.drawImage(this.scrollThumb, ox - 1, thumbY, 0);
		}
	}

	/**
	 * Layers three fills, outer, body and a one-pixel centre line, to draw the scroll-bar track.
	 */
	private void drawScrollTrack(Graphics graphics, int ox, int oy, int h) {
		graphics.setColor(1508359);
		graphics.fillRect(ox + 1, oy, 3, h);
		graphics.fillRect(ox, oy + 1, 5, h - 2);
		graphics.setColor(11102239);
		graphics.fillRect(ox + 1, oy + 1, 3, h - 2);
		graphics.setColor(15253329);
		graphics.fillRect(ox + 2, oy + 2, 1, h - 4);
	}
}

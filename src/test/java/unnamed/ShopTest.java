package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The shop, the cultivation page and the recharge prompt with its charge screen. */
public class ShopTest extends GameTest {
    /** The trader's script (gold 500, the elder not yet met) opens shop 1 on its options. */
    void openTradersShop() {
        c.runScript("n1");
        settle();
        assertEquals(GameCanvas.MENU, c.screen);
        for (int i = 0; i < 50 && c.menu.menuState == 6; i++) {
            c.update();
        }
        assertEquals(7, c.menu.menuState);
        assertEquals(0, c.menu.shopState);
    }

    /** Shop 1 lists equipment 0-6, then potions 0, 1 and 3: the buy list's entry 7 is 金创药 at 30. */
    @Test
    public void buyingAndSellingChangeGoldAndTheBag() {
        openTradersShop();
        press(FIRE);
        assertEquals(1, c.menu.shopState);
        press(RIGHT, 7);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(5, c.menu.shopState);
        assertEquals(440, GameCanvas.itemBag.total);
        assertEquals(2, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        press(FIRE);
        press(BACK);
        press(DOWN);
        press(FIRE);
        assertEquals(2, c.menu.shopState);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        assertEquals(6, c.menu.shopState);
        assertEquals(446, GameCanvas.itemBag.total);
        assertEquals(0, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
    }

    /**
     * Confirm on the first frame of the quantity popup buys one 金创药 for 30; selling at once
     * sells none (quantity 0) and pays nothing.
     */
    @Test
    public void theQuantityPopupPricesFromItsFirstFrame() {
        openTradersShop();
        press(FIRE);
        press(RIGHT, 7);
        press(FIRE);
        press(FIRE);
        assertEquals(470, GameCanvas.itemBag.total);
        assertEquals(1, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
        press(FIRE);
        press(BACK);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(6, c.menu.shopState);
        assertEquals(470, GameCanvas.itemBag.total);
        assertEquals(1, GameCanvas.itemBag.getItemCount(GameCanvas.potions[0]));
    }

    /**
     * Two 青钢剑 (600) against 500 gold: the recharge prompt waits for a key (it used to close on
     * the next frame); confirm opens the charge screen, whose confirm asks the billing stand-in,
     * which refuses; back there returns without asking. Gold and bag never change.
     */
    @Test
    public void tooLittleGoldOffersTheRechargeAndTheBillingRefuses() {
        openTradersShop();
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(7, c.menu.shopState);
        for (int i = 0; i < 5; i++) {
            c.update();
        }
        assertEquals(7, c.menu.shopState);
        press(FIRE);
        assertEquals(GameCanvas.CHARGE, c.screen);
        press(FIRE);
        assertEquals(GameCanvas.MENU, c.screen);
        assertEquals("购买失败", c.message);
        press(FIRE);
        assertNull(c.message);
        assertEquals(1, c.menu.shopState);
        c.openCharge((byte) 3);
        press(BACK);
        assertEquals(GameCanvas.MENU, c.screen);
        assertNull(c.message);
        assertEquals(500, GameCanvas.itemBag.total);
        assertEquals(0, GameCanvas.itemBag.getEffectCount(GameCanvas.equipments[0]));
    }

    /** 破军 (node 1) needs 护体 (node 0) at level 1: locked until 护体 is raised once for 100. */
    @Test
    public void aNodeUnlocksWhenItsPrerequisitesReachTheirLevels() {
        c.openMenu(8);
        press(LEFT, 2);
        press(DOWN, 2);
        assertEquals(1, c.menu.selectedSlot);
        press(FIRE);
        assertEquals(2, c.menu.buffState);
        press(FIRE);
        assertEquals(0, GameCanvas.buffs[1].status);
        press(RIGHT, 2);
        press(UP, 2);
        assertEquals(0, c.menu.selectedSlot);
        press(FIRE);
        press(FIRE);
        assertEquals(1, GameCanvas.buffs[0].level);
        assertEquals(400, GameCanvas.itemBag.total);
        assertEquals(1, GameCanvas.buffs[1].status);
        assertEquals(2, GameCanvas.damageReduction);
    }

    /** The pointer going straight down from node 4 into node 8 shows node 8's description. */
    @Test
    public void theDetailFollowsThePointerIntoTheNextNode() {
        c.openMenu(8);
        press(DOWN, 6);
        assertEquals(4, c.menu.selectedSlot);
        ScrollReel detail = c.menu.buffDetail;
        press(DOWN);
        assertEquals(8, c.menu.selectedSlot);
        assertNotSame(detail, c.menu.buffDetail);
    }

    /** 强身 (node 16, 2000 a level) adds 20 max hp a level to every hero. */
    @Test
    public void raisingANodeRaisesTheHeroStatItNames() {
        GameCanvas.itemBag.total = 5000;
        int[] maxHp = new int[GameCanvas.party.size()];
        for (int i = 0; i < maxHp.length; i++) {
            maxHp[i] = ((Hero) GameCanvas.party.elementAt(i)).maxHp;
        }
        c.openMenu(8);
        press(RIGHT, 8);
        press(DOWN);
        assertEquals(16, c.menu.selectedSlot);
        press(FIRE);
        press(FIRE);
        assertEquals(1, GameCanvas.buffs[16].level);
        assertEquals(3000, GameCanvas.itemBag.total);
        assertEquals(20, GameCanvas.maxHpBonus);
        for (int i = 0; i < maxHp.length; i++) {
            assertEquals(maxHp[i] + 20, ((Hero) GameCanvas.party.elementAt(i)).maxHp);
        }
    }
}

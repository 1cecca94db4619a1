/*
 * Each test starts with new server and world fields, because JUnit makes a new instance per test
 * method, so no placed blocks carry over between tests. Helpers hang chain links under the
 * grindstone with an anchor block at the end, fire click or break events through the plug-in
 * manager, and read materials back. Each test builds a scene, fires events, then checks whether
 * the plug-in cancelled the event and where the links and anchor ended up.
 */
package net.welvevan.grindstonePulley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the jobs through the plug-in as the stand-in server loads it from plugin.yml, firing events
 * at a grindstone at (0, 9, 0) under a stone ceiling and reading the world afterwards.
 */
class PulleyTest {

    private final Server server = new Server();
    private final World world = new World();

    @BeforeEach
    void load() throws Exception {
        // Must run before the scene is built, so the plug-in is enabled and its listeners take
        // every event these tests fire.
        server.loadPlugin();
        // The tests with the ceiling removed show the plug-in ignores clicks and breaks when this
        // block is missing.
        world.setType(0, 10, 0, Material.STONE);
        world.setType(0, 9, 0, Material.GRINDSTONE);
    }

    /** Hangs the given number of iron chain links under the grindstone, then the anchor. */
    private void hang(int links, Material anchor) {
        // Links fill y 8 downward; hang(2, ...) puts chain at 8 and 7, and hang(49, ...) puts
        // chain from 8 down to -40.
        for (int y = 8; y > 8 - links; y--) {
            world.setType(0, y, 0, Material.IRON_CHAIN);
        }
        // The anchor goes just below the last link, so hang(2, ...) puts it at 6 and hang(49, ...)
        // at -41.
        world.setType(0, 8 - links, 0, anchor);
    }

    private Event click(Action action, EquipmentSlot hand, boolean sneaking) {
        // Every click targets the grindstone at (0, 9, 0); only the action, hand and sneaking
        // change.
        Event event = new PlayerInteractEvent(new Player(sneaking), action, world.getBlockAt(0, 9, 0), hand);
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Event click(boolean sneaking) {
        return click(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, sneaking);
    }

    private Event breakAt(int y) {
        Event event = new BlockBreakEvent(world.getBlockAt(0, y, 0));
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Material at(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    /** A wall anchor at (0, 6, 0) with iron bars beside it and a fence below it. */
    private void hangStructure() {
        hang(2, Material.COBBLESTONE_WALL);
        world.setType(1, 6, 0, Material.IRON_BARS);
        world.setType(0, 5, 0, Material.OAK_FENCE);
    }

    /**
     * The air check two below the anchor shows the fence was moved, not copied, leaving nothing
     * behind.
     */
    private void assertStructureAt(int anchorY) {
        assertEquals(Material.COBBLESTONE_WALL, at(0, anchorY, 0));
        assertEquals(Material.IRON_BARS, at(1, anchorY, 0));
        assertEquals(Material.OAK_FENCE, at(0, anchorY - 1, 0));
        assertEquals(Material.AIR, at(0, anchorY - 2, 0));
    }

    @Test
    void enableAndDisableAreLogged() throws Exception {
        List<String> messages = new ArrayList<>();
        // The handler is added after @BeforeEach already enabled one plug-in, so that first
        // message is missed; this is the logger name taken from plugin.yml.
        Logger.getLogger("GrindstonePulley").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // A separate server gives one enable and one disable from a single load, in that order.
        Server second = new Server();
        second.loadPlugin();
        second.shutdown();
        assertEquals(List.of("GrindstonePulley enabled.", "GrindstonePulley disabled."), messages);
    }

    @Test
    void rightClickLowersCauldron() {
        hang(2, Material.CAULDRON);
        // Lowering adds a link where the cauldron was: chain at 8, 7 and now 6, cauldron from 6 to
        // 5.
        assertTrue(click(false).isCancelled());
        assertEquals(Material.IRON_CHAIN, at(0, 6, 0));
        assertEquals(Material.CAULDRON, at(0, 5, 0));
    }

    @Test
    void sneakRightClickRaisesCauldron() {
        hang(2, Material.LAVA_CAULDRON);
        // Raising drops the lowest link: the cauldron goes from 6 to 7 and keeps its lava
        // material.
        assertTrue(click(true).isCancelled());
        assertEquals(Material.IRON_CHAIN, at(0, 8, 0));
        assertEquals(Material.LAVA_CAULDRON, at(0, 7, 0));
        assertEquals(Material.AIR, at(0, 6, 0));
    }

    @Test
    void rightClickLowersStructure() {
        hangStructure();
        click(false);
        assertEquals(Material.IRON_CHAIN, at(0, 6, 0));
        // The bars beside the wall move down with it, from (1, 6, 0) to (1, 5, 0), leaving their
        // old spot empty.
        assertEquals(Material.AIR, at(1, 6, 0));
        assertStructureAt(5);
    }

    @Test
    void sneakRightClickRaisesStructure() {
        hangStructure();
        click(true);
        assertEquals(Material.IRON_CHAIN, at(0, 8, 0));
        assertStructureAt(7);
        assertEquals(Material.AIR, at(0, 5, 0));
    }

    @Test
    void breakingLinkTakesWholeChainDown() {
        hang(3, Material.CAULDRON);
        // Chain at 8, 7, 6 over a cauldron at 5: every link goes, but the cauldron stays where it
        // hung.
        assertTrue(breakAt(6).isCancelled());
        for (int y = 8; y >= 6; y--) {
            assertEquals(Material.AIR, at(0, y, 0));
        }
        assertEquals(Material.CAULDRON, at(0, 5, 0));
    }

    @Test
    void clicksThatAreNotPulleyUseAreIgnored() {
        hang(2, Material.CAULDRON);
        // Each click below fails one condition (left click, off hand, no ceiling, gap under the
        // grindstone) and must stay uncancelled.
        assertFalse(click(Action.LEFT_CLICK_BLOCK, EquipmentSlot.HAND, false).isCancelled());
        assertFalse(click(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND, false).isCancelled());
        world.setType(0, 10, 0, Material.AIR);
        assertFalse(click(false).isCancelled());
        world.setType(0, 10, 0, Material.STONE);
        world.setType(0, 8, 0, Material.AIR);
        assertFalse(click(false).isCancelled());
        assertEquals(Material.CAULDRON, at(0, 6, 0));
    }

    @Test
    void chainStaysBetweenOneAndFiftyLinks() {
        // The first click makes 50 links reaching -41 with the cauldron at -42; the second is
        // refused, so nothing moves further.
        hang(49, Material.CAULDRON);
        click(false);
        click(false);
        assertEquals(Material.IRON_CHAIN, at(0, -41, 0));
        assertEquals(Material.CAULDRON, at(0, -42, 0));

        world.setType(0, -42, 0, Material.AIR);
        // Chain at 8 and the cauldron at 7 again; the old links below 7 are not counted, and the
        // raise from one link is refused.
        hang(1, Material.CAULDRON);
        click(true);
        assertEquals(Material.IRON_CHAIN, at(0, 8, 0));
        assertEquals(Material.CAULDRON, at(0, 7, 0));
    }

    @Test
    void moveIsRefusedWhenASpotIsTaken() {
        hang(2, Material.CAULDRON);
        world.setType(0, 5, 0, Material.STONE);
        click(false);
        assertEquals(Material.CAULDRON, at(0, 6, 0));

        hangStructure();
        // hangStructure replaced the cauldron and the stone below it; this stone now blocks only
        // the spot the bars would move into.
        world.setType(1, 5, 0, Material.STONE);
        click(false);
        assertStructureAt(6);

        // Blocks the bars' spot for a raise; the stone still at (1, 5, 0) does not matter going
        // up.
        world.setType(1, 7, 0, Material.STONE);
        click(true);
        assertStructureAt(6);
    }

    @Test
    void loweredCauldronFillsFromFluidAround() {
        hang(2, Material.CAULDRON);
        // Water on all four sides and below the cauldron's target (0, 5, 0) fills it to level 3 as
        // it arrives.
        for (int[] spot : new int[][] {{1, 5, 0}, {-1, 5, 0}, {0, 5, 1}, {0, 5, -1}, {0, 4, 0}}) {
            world.setType(spot[0], spot[1], spot[2], Material.WATER);
        }
        click(false);
        Levelled water = (Levelled) world.getBlockAt(0, 5, 0).getBlockData();
        assertEquals(Material.WATER_CAULDRON, water.getMaterial());
        assertEquals(3, water.getLevel());
        assertFalse(((Waterlogged) world.getBlockAt(0, 6, 0).getBlockData()).isWaterlogged());

        // Air beside and lava below: nothing fills, but the link left among the water is wet.
        world.setType(0, 3, 0, Material.LAVA);
        // The target (0, 4, 0) holds water from the scene, and the move still goes ahead: the
        // cauldron stays a water cauldron.
        click(false);
        assertEquals(Material.WATER_CAULDRON, at(0, 4, 0));
        assertTrue(((Waterlogged) world.getBlockAt(0, 5, 0).getBlockData()).isWaterlogged());
    }

    @Test
    void wetLinkLeavesWaterWhenChainComesDown() {
        hang(2, Material.CAULDRON);
        Waterlogged wet = (Waterlogged) world.getBlockAt(0, 7, 0).getBlockData();
        wet.setWaterlogged(true);
        // Written back because getBlockData hands out a copy, so setWaterlogged alone leaves the
        // world unchanged.
        world.getBlockAt(0, 7, 0).setBlockData(wet, false);
        breakAt(8);
        assertEquals(Material.AIR, at(0, 8, 0));
        assertEquals(Material.WATER, at(0, 7, 0));
    }

    @Test
    void chainUnderNoCeilingGrindstoneBreaksAsUsual() {
        // Without the stone or the grindstone the break stays uncancelled; the manager only calls
        // handlers, so the link at 8 stays.
        world.setType(0, 10, 0, Material.AIR);
        hang(2, Material.CAULDRON);
        assertFalse(breakAt(7).isCancelled());
        world.setType(0, 9, 0, Material.AIR);
        assertFalse(breakAt(7).isCancelled());
        assertEquals(Material.IRON_CHAIN, at(0, 8, 0));
    }
}

/*
 * Turns a grindstone hanging under a solid block, with chains below it, into a pulley that raises
 * or lowers whatever load the chain ends on. A right-click on such a grindstone lengthens the
 * chain by one block, and a sneaking right-click shortens it by one. The load is either a single
 * cauldron or a connected body of walls, bars and fences found by a breadth-first search. Each
 * move checks that the target cells are free, saves the block data, clears the old cells and
 * places the saved data one block lower or higher, with the top cell turning into chain or giving
 * up its chain. Breaking a chain clears the whole chain column instead, and nearby fluids, chain
 * waterlogging and cauldron contents are adjusted after each move.
 */
package net.welvevan.grindstonePulley.listener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.welvevan.grindstonePulley.GrindstonePulley;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PulleyListener implements Listener {

    private final GrindstonePulley plugin;

    /**
     * Extending stops once 50 chains hang between the grindstone and the load, and the chain walks
     * give up after passing 52 chain blocks.
     */
    private static final int MAX_CHAIN_LENGTH = 50;
    /**
     * Sideways steps the structure search may take from the anchor; downward moves don't count
     * toward it.
     */
    private static final int MAX_WALL_HORIZONTAL = 25;
    /**
     * Deepest layer below the anchor that still moves with the structure; a block 51 layers down
     * is left behind.
     */
    private static final int MAX_WALL_VERTICAL = 50;

    private static final Set<Material> CHAIN_MATERIALS = Set.of(
            Material.IRON_CHAIN,
            Material.COPPER_CHAIN,
            Material.EXPOSED_COPPER_CHAIN,
            Material.WEATHERED_COPPER_CHAIN,
            Material.OXIDIZED_COPPER_CHAIN,
            Material.WAXED_COPPER_CHAIN,
            Material.WAXED_EXPOSED_COPPER_CHAIN,
            Material.WAXED_WEATHERED_COPPER_CHAIN,
            Material.WAXED_OXIDIZED_COPPER_CHAIN
    );

    private static final Set<Material> CAULDRON_MATERIALS = Set.of(
            Material.CAULDRON,
            Material.WATER_CAULDRON,
            Material.LAVA_CAULDRON,
            Material.POWDER_SNOW_CAULDRON
    );

    private static final Set<Material> BAR_MATERIALS = Set.of(
            Material.IRON_BARS,
            Material.COPPER_BARS,
            Material.EXPOSED_COPPER_BARS,
            Material.WEATHERED_COPPER_BARS,
            Material.OXIDIZED_COPPER_BARS,
            Material.WAXED_COPPER_BARS,
            Material.WAXED_EXPOSED_COPPER_BARS,
            Material.WAXED_WEATHERED_COPPER_BARS,
            Material.WAXED_OXIDIZED_COPPER_BARS
    );

    private static final BlockFace[] HORIZONTAL_FACES = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    /**
     * Four sides plus below, with the top left out, so the chain resting on a cauldron never stops
     * it from counting as submerged.
     */
    private static final BlockFace[] SURROUND_FACES = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.DOWN
    };

    public PulleyListener(GrindstonePulley plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        // Only main-hand clicks go on, so the off-hand event for the same click doesn't move the
        // pulley a second time.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Block clicked = event.getClickedBlock();
        if (clicked == null) return;

        if (clicked.getType() != Material.GRINDSTONE) return;

        // A pulley needs a solid block above the grindstone and a chain directly under it.
        if (!isCeilingGrindstone(clicked)) return;

        if (!isPulleyGrindstone(clicked)) return;

        // Cancelling stops the click from also doing the grindstone's normal interaction.
        event.setCancelled(true);

        if (event.getPlayer().isSneaking()) {
            retractPulley(clicked);
        } else {
            extendPulley(clicked);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block broken = event.getBlock();
        if (!CHAIN_MATERIALS.contains(broken.getType())) return;

        Block grindstone = findGrindstoneAbove(broken);
        if (grindstone == null) return;

        if (!isCeilingGrindstone(grindstone)) return;

        // The broken chain and every other chain in the column are removed together, while the
        // grindstone and the load stay where they are.
        event.setCancelled(true);
        disassemblePulley(grindstone);
    }

    private void extendPulley(Block grindstone) {
        // The load is the first non-chain block below; if it is neither a cauldron nor a wall, bar
        // or fence, nothing moves.
        Block anchor = findAnchorBelow(grindstone);
        if (anchor == null) return;

        int chainCount = countChainsBetween(grindstone, anchor);
        // With 49 chains this check passes and the move makes 50; at 50 the click does nothing.
        if (chainCount >= MAX_CHAIN_LENGTH) return;

        if (CAULDRON_MATERIALS.contains(anchor.getType())) {
            extendCauldron(grindstone, anchor);
        } else if (isStructural(anchor)) {
            extendWalls(grindstone, anchor);
        }
    }

    private void retractPulley(Block grindstone) {
        Block anchor = findAnchorBelow(grindstone);
        if (anchor == null) return;

        int chainCount = countChainsBetween(grindstone, anchor);
        // At least one chain must remain, or the grindstone would no longer count as a pulley and
        // could not be extended again.
        if (chainCount <= 1) return;

        if (CAULDRON_MATERIALS.contains(anchor.getType())) {
            retractCauldron(grindstone, anchor);
        } else if (isStructural(anchor)) {
            retractWalls(grindstone, anchor);
        }
    }

    private void extendCauldron(Block grindstone, Block cauldron) {
        Block below = cauldron.getRelative(BlockFace.DOWN);
        // The cauldron can only sink into air or a fluid, which it then overwrites.
        if (!isReplaceable(below)) return;

        // Both data objects are cloned before any cell changes, so the cauldron's contents and the
        // chain's orientation survive the move.
        BlockData cauldronData = cauldron.getBlockData().clone();

        Block chainAboveCauldron = cauldron.getRelative(BlockFace.UP);
        BlockData chainData = chainAboveCauldron.getBlockData().clone();

        // Clearing with physics on and then updating fluid neighbours lets nearby water or lava
        // react to the change.
        cauldron.setType(Material.AIR, true);
        updateSurroundingFluids(cauldron);

        below.setBlockData(cauldronData, false);
        updateSurroundingFluids(below);

        // The cauldron's old cell becomes a copy of the chain above it, which adds one chain. Its
        // waterlogging is then recomputed from its new neighbours.
        cauldron.setBlockData(chainData, false);
        updateChainWaterlog(cauldron);

        // Fill the cauldron if it is now surrounded by a fluid
        updateCauldronForFluid(below);
    }

    private void retractCauldron(Block grindstone, Block cauldron) {
        Block above = cauldron.getRelative(BlockFace.UP);
        // The cauldron moves only when a chain sits directly on it, because that chain cell is
        // where the cauldron goes.
        if (!CHAIN_MATERIALS.contains(above.getType())) return;

        BlockData cauldronData = cauldron.getBlockData().clone();
        Material chainVacated = getChainVacatedMaterial(above);

        // The old cauldron cell becomes air, and the chain cell above receives the cauldron's
        // saved data, so the chain loses one block.
        cauldron.setType(Material.AIR, true);
        updateSurroundingFluids(cauldron);

        above.setType(chainVacated, false);
        above.setBlockData(cauldronData, false);
        updateSurroundingFluids(above);

        // Fill the cauldron if it is now surrounded by a fluid
        updateCauldronForFluid(above);
    }

    private void extendWalls(Block grindstone, Block anchor) {
        List<Block> blocks = collectConnectedStructure(anchor);
        if (blocks.isEmpty()) return;

        // The load moves as one piece, so each block's cell below must be free or part of the load
        // itself; a single blocked cell cancels the move before anything changes.
        for (Block b : blocks) {
            Block below = b.getRelative(BlockFace.DOWN);
            if (!isReplaceable(below) && !blocks.contains(below)) {
                return;
            }
        }

        // The anchor's old cell will be filled with a copy of this chain.
        Block chainAboveAnchor = anchor.getRelative(BlockFace.UP);
        BlockData chainData = chainAboveAnchor.getBlockData().clone();

        Map<Block, BlockData> saved = new LinkedHashMap<>();
        for (Block b : blocks) {
            saved.put(b, b.getBlockData().clone());
        }

        // Every cell is cleared before any is placed, so a block landing where another load block
        // stood is not wiped by a later clear.
        List<Block> topDown = new ArrayList<>(blocks);
        topDown.sort(Comparator.comparingInt(b -> -b.getY()));
        for (Block b : topDown) {
            b.setType(Material.AIR, false);
        }

        List<Block> bottomUp = new ArrayList<>(blocks);
        bottomUp.sort(Comparator.comparingInt(Block::getY));
        for (Block b : bottomUp) {
            Block newPos = b.getRelative(BlockFace.DOWN);
            newPos.setBlockData(saved.get(b), false);
        }

        // Only the anchor's old cell gets chain. Other load blocks on the anchor's layer leave air
        // behind, because the search never adds blocks above that layer.
        anchor.setBlockData(chainData, false);
        updateChainWaterlog(anchor);
    }

    private void retractWalls(Block grindstone, Block anchor) {
        Block above = anchor.getRelative(BlockFace.UP);
        if (!CHAIN_MATERIALS.contains(above.getType())) return;

        List<Block> blocks = collectConnectedStructure(anchor);
        if (blocks.isEmpty()) return;

        // Each block's cell above must be part of the load, the chain over the anchor, or free; a
        // solid block over any other part stops the retract.
        for (Block b : blocks) {
            Block up = b.getRelative(BlockFace.UP);
            if (blocks.contains(up)) continue;
            if (CHAIN_MATERIALS.contains(up.getType()) && b.equals(anchor)) continue;
            if (!isReplaceable(up)) return;
        }

        Map<Block, BlockData> saved = new LinkedHashMap<>();
        for (Block b : blocks) {
            saved.put(b, b.getBlockData().clone());
        }

        // Read before anything is cleared, while the chain still holds its waterlogged state.
        Material chainVacated = getChainVacatedMaterial(above);

        List<Block> bottomUp = new ArrayList<>(blocks);
        bottomUp.sort(Comparator.comparingInt(Block::getY));
        for (Block b : bottomUp) {
            b.setType(Material.AIR, false);
        }

        above.setType(chainVacated, false);

        // Each saved block is placed one cell higher, so the anchor lands in the former chain cell
        // and the chain loses one block.
        List<Block> topDown = new ArrayList<>(blocks);
        topDown.sort(Comparator.comparingInt(b -> -b.getY()));
        for (Block b : topDown) {
            Block newPos = b.getRelative(BlockFace.UP);
            newPos.setBlockData(saved.get(b), false);
        }
    }

    /**
     * Breadth-first search from the anchor over walls, bars and fences. It moves sideways and
     * downward but never upward, and returns blocks in visiting order with the anchor first. hDist
     * counts sideways steps, and because each block is visited once, the first distance recorded
     * for it is kept.
     */
    private List<Block> collectConnectedStructure(Block anchor) {
        List<Block> result = new ArrayList<>();
        Set<Block> visited = new HashSet<>();

        Map<Block, Integer> hDist = new HashMap<>();
        Queue<Block> queue = new ArrayDeque<>();
        queue.add(anchor);
        visited.add(anchor);
        hDist.put(anchor, 0);

        int anchorY = anchor.getY();

        while (!queue.isEmpty()) {
            Block current = queue.poll();
            int currentHDist = hDist.get(current);
            int verticalDepth = anchorY - current.getY();

            // Blocks past the depth limit are already marked visited but are neither kept nor
            // expanded, which cuts the search off at that depth.
            if (verticalDepth > MAX_WALL_VERTICAL) continue;

            result.add(current);

            // A block 25 sideways steps out is kept but spreads no further sideways; it can still
            // spread downward.
            if (currentHDist < MAX_WALL_HORIZONTAL) {
                for (BlockFace face : HORIZONTAL_FACES) {
                    Block neighbour = current.getRelative(face);
                    if (visited.contains(neighbour)) continue;
                    if (isStructural(neighbour)) {
                        visited.add(neighbour);
                        hDist.put(neighbour, currentHDist + 1);
                        queue.add(neighbour);
                    }
                }
            }

            Block down = current.getRelative(BlockFace.DOWN);
            if (!visited.contains(down) && isStructural(down)) {
                visited.add(down);
                // Going down keeps the same sideways distance, so a tall column costs nothing
                // against the sideways limit.
                hDist.put(down, currentHDist);
                queue.add(down);
            }
        }

        return result;
    }

    /**
     * Walks down from just under the grindstone, replacing each chain with air, or water if it was
     * waterlogged. It stops at the first non-chain block or after 52 chains.
     */
    private void disassemblePulley(Block grindstone) {
        Block current = grindstone.getRelative(BlockFace.DOWN);
        int steps = 0;

        while (steps <= MAX_CHAIN_LENGTH + 1) {
            if (CHAIN_MATERIALS.contains(current.getType())) {
                current.setType(getChainVacatedMaterial(current), false);
                current = current.getRelative(BlockFace.DOWN);
                steps++;
            } else {
                break;
            }
        }
    }

    /**
     * The cauldron fills only if all four sides and the cell below hold the same fluid, checked as
     * water, then lava, then powder snow. For example, a cauldron lowered into a pool with water
     * on every side and beneath becomes a full water cauldron. If it is not submerged, it keeps
     * the data it had before the move.
     */
    private void updateCauldronForFluid(Block cauldronBlock) {
        if (isSurroundedBy(cauldronBlock, Material.WATER)) {
            cauldronBlock.setType(Material.WATER_CAULDRON, false);
            // The level change only takes effect once the modified data is written back to the
            // block.
            Levelled levelled = (Levelled) cauldronBlock.getBlockData();
            levelled.setLevel(levelled.getMaximumLevel());
            cauldronBlock.setBlockData(levelled, false);
        } else if (isSurroundedBy(cauldronBlock, Material.LAVA)) {
            cauldronBlock.setType(Material.LAVA_CAULDRON, false);
        } else if (isSurroundedBy(cauldronBlock, Material.POWDER_SNOW)) {
            cauldronBlock.setType(Material.POWDER_SNOW_CAULDRON, false);
        }
    }

    private boolean isSurroundedBy(Block block, Material material) {
        for (BlockFace face : SURROUND_FACES) {
            if (block.getRelative(face).getType() != material) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewriting a water or lava neighbour's own data with physics on triggers an update, so it can
     * flow into or away from the changed cell.
     */
    private void updateSurroundingFluids(Block center) {
        for (BlockFace face : HORIZONTAL_FACES) {
            Block neighbour = center.getRelative(face);
            Material mat = neighbour.getType();
            if (mat == Material.WATER || mat == Material.LAVA) {
                neighbour.setBlockData(neighbour.getBlockData(), true);
            }
        }
    }

    /**
     * Water on any of the four sides or below makes the chain waterlogged; otherwise the flag is
     * cleared, so a chain copied from a wet cell does not stay wet in dry surroundings.
     */
    private void updateChainWaterlog(Block chainBlock) {
        BlockData data = chainBlock.getBlockData();
        if (data instanceof Waterlogged wl) {
            for (BlockFace face : SURROUND_FACES) {
                if (chainBlock.getRelative(face).getType() == Material.WATER) {
                    wl.setWaterlogged(true);
                    chainBlock.setBlockData(wl, false);
                    return;
                }
            }
            wl.setWaterlogged(false);
            chainBlock.setBlockData(wl, false);
        }
    }

    private Material getChainVacatedMaterial(Block chainBlock) {
        BlockData data = chainBlock.getBlockData();
        // A waterlogged chain leaves water behind, so removing it does not drain the cell.
        if (data instanceof Waterlogged wl && wl.isWaterlogged()) {
            return Material.WATER;
        }
        return Material.AIR;
    }

    private boolean isCeilingGrindstone(Block block) {
        if (block.getType() != Material.GRINDSTONE) return false;

        Block above = block.getRelative(BlockFace.UP);
        // A solid block above makes this a ceiling mount; a grindstone with air over it is
        // ignored.
        return above.getType().isSolid();
    }

    private boolean isPulleyGrindstone(Block grindstone) {
        Block below = grindstone.getRelative(BlockFace.DOWN);
        return CHAIN_MATERIALS.contains(below.getType());
    }

    /**
     * Returns null when the chains end on any other kind of block, or when more than 52 chain
     * blocks are passed.
     */
    private Block findAnchorBelow(Block grindstone) {
        Block current = grindstone.getRelative(BlockFace.DOWN);
        int steps = 0;

        while (steps <= MAX_CHAIN_LENGTH + 1) {
            Material mat = current.getType();
            if (CHAIN_MATERIALS.contains(mat)) {
                current = current.getRelative(BlockFace.DOWN);
                steps++;
            } else if (CAULDRON_MATERIALS.contains(mat)) {
                return current;
            } else if (isStructural(current)) {
                return current;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Follows chains upward from the broken one; the first non-chain block must be a grindstone,
     * otherwise the result is null.
     */
    private Block findGrindstoneAbove(Block chain) {
        Block current = chain.getRelative(BlockFace.UP);
        int steps = 0;

        while (steps <= MAX_CHAIN_LENGTH + 1) {
            Material mat = current.getType();
            if (CHAIN_MATERIALS.contains(mat)) {
                current = current.getRelative(BlockFace.UP);
                steps++;
            } else if (mat == Material.GRINDSTONE) {
                return current;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Stops at the anchor, at the first non-chain block, or after 52 chains. For example, a
     * grindstone at y 70 with its anchor at y 66 gives 3, for the chains at y 69, 68 and 67.
     */
    private int countChainsBetween(Block grindstone, Block anchor) {
        int count = 0;
        Block current = grindstone.getRelative(BlockFace.DOWN);
        while (!current.equals(anchor) && count <= MAX_CHAIN_LENGTH + 1) {
            if (CHAIN_MATERIALS.contains(current.getType())) {
                count++;
                current = current.getRelative(BlockFace.DOWN);
            } else {
                break;
            }
        }
        return count;
    }

    private boolean isWall(Block block) {
        return Tag.WALLS.isTagged(block.getType());
    }

    private boolean isBar(Block block) {
        return BAR_MATERIALS.contains(block.getType());
    }

    private boolean isFence(Block block) {
        return Tag.FENCES.isTagged(block.getType());
    }

    private boolean isStructural(Block block) {
        return isWall(block) || isBar(block) || isFence(block);
    }

    /**
     * Cells a moving block may overwrite: any air variant, water, lava or powder snow.
     */
    private boolean isReplaceable(Block block) {
        Material mat = block.getType();
        return mat.isAir()
                || mat == Material.WATER
                || mat == Material.LAVA
                || mat == Material.POWDER_SNOW;
    }
}

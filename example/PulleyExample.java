import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Does the server's part: loads the plug-in from plugin.yml on the stand-in server, builds two
 * pulleys and works them with clicks and a break, printing the blocks after each step.
 */
public class PulleyExample {

    static final World world = new World();
    static final Server server = new Server();

    public static void main(String[] args) throws Exception {
        // Load first: callEvent reaches only handlers already registered with the plug-in manager.
        server.loadPlugin();
        // A cauldron pulley at x 0, and at x 4 a wall anchor with iron bars beside it and a fence below.
        for (int x : new int[] {0, 4}) {
            // The stone ceiling above each grindstone is needed; a grindstone with air above is no
            // pulley.
            world.setType(x, 10, 0, Material.STONE);
            world.setType(x, 9, 0, Material.GRINDSTONE);
            world.setType(x, 8, 0, Material.IRON_CHAIN);
            world.setType(x, 7, 0, Material.IRON_CHAIN);
        }
        world.setType(0, 6, 0, Material.CAULDRON);
        world.setType(4, 6, 0, Material.COBBLESTONE_WALL);
        world.setType(5, 6, 0, Material.IRON_BARS);
        world.setType(4, 5, 0, Material.OAK_FENCE);
        print("built");

        // Each right-click lowers a load one link and the sneak raises it one, so both anchors end
        // at y 5.
        for (String step : new String[] {"right-click", "right-click", "sneak-right-click"}) {
            for (int x : new int[] {0, 4}) {
                Player player = new Player(step.startsWith("sneak"));
                server.getPluginManager().callEvent(new PlayerInteractEvent(player,
                        Action.RIGHT_CLICK_BLOCK, world.getBlockAt(x, 9, 0), EquipmentSlot.HAND));
            }
            print(step + " on each grindstone");
        }
        for (int x : new int[] {0, 4}) {
            // With the anchors at y 5 the chains fill y 8 to 6, so y 7 is a link; breaking it
            // takes the whole chain down.
            server.getPluginManager().callEvent(new BlockBreakEvent(world.getBlockAt(x, 7, 0)));
        }
        print("break a link of each chain");
        server.shutdown();
    }

    /** The blocks at x 0 (the cauldron's column), 4 and 5 (the structure), from the ceiling down. */
    static void print(String step) {
        System.out.println("== " + step);
        for (int y = 10; y >= 2; y--) {
            System.out.printf("y=%-3d", y);
            for (int x : new int[] {0, 4, 5}) {
                Block block = world.getBlockAt(x, y, 0);
                System.out.printf(" %-18s", block.getType());
            }
            System.out.println();
        }
    }
}

// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): a small table of blocks and items,
// enough for every slot role, sort category and tool rule that the mod knows.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Fills one block and one item registry from a small fixed table in a static block, and each
 * placeable block also gets a BlockItem under the same id; unlike the game's built-in registries,
 * these are never frozen, so later register calls still go through.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    private static final TagKey<Block> MINEABLE_PICKAXE = TagKey.create("mineable/pickaxe");
    private static final TagKey<Block> MINEABLE_AXE = TagKey.create("mineable/axe");
    private static final TagKey<Block> MINEABLE_SHOVEL = TagKey.create("mineable/shovel");
    private static final TagKey<Block> MINEABLE_HOE = TagKey.create("mineable/hoe");
    private static final TagKey<Block> INCORRECT_FOR_WOODEN = TagKey.create("incorrect_for_wooden_tool");
    private static final TagKey<Block> INCORRECT_FOR_IRON = TagKey.create("incorrect_for_iron_tool");

    static {
        BLOCK.register("air", new Block());
        ITEM.register("air", new Item(new Item.Properties()));
        placeable("stone", new Block(MINEABLE_PICKAXE));
        placeable("cobblestone", new Block(MINEABLE_PICKAXE));
        placeable("obsidian", new Block(MINEABLE_PICKAXE, INCORRECT_FOR_WOODEN, INCORRECT_FOR_IRON));
        placeable("dirt", new Block(MINEABLE_SHOVEL));
        placeable("oak_log", new Block(MINEABLE_AXE));
        placeable("oak_planks", new Block(MINEABLE_AXE));
        placeable("hay_block", new Block(MINEABLE_HOE));
        placeable("torch", new Block());
        placeable("chest", new ChestBlock(MINEABLE_AXE));
        placeable("barrel", new BarrelBlock(MINEABLE_AXE));
        placeable("ender_chest", new EnderChestBlock(MINEABLE_PICKAXE));
        placeable("shulker_box", new ShulkerBoxBlock(MINEABLE_PICKAXE));

        food("bread", 5);
        food("apple", 4);
        food("cooked_beef", 8);
        food("rotten_flesh", 4);
        ITEM.register("arrow", new Item(new Item.Properties()));
        ITEM.register("stick", new Item(new Item.Properties()));
        ITEM.register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));

        String[] tiers = {"wooden", "iron", "diamond"};
        float[] speeds = {2.0F, 6.0F, 8.0F};
        int[] durabilities = {59, 250, 1561};
        // Diamond tools get a null deny tag, so tool gives them only the mining rule, while the
        // game also adds a rule for a tag of blocks too hard for diamond.
        List<TagKey<Block>> incorrect = java.util.Arrays.asList(INCORRECT_FOR_WOODEN, INCORRECT_FOR_IRON, null);
        for (int tier = 0; tier < tiers.length; tier++) {
            Item.Properties base = new Item.Properties().durability(durabilities[tier]);
            // Pickaxes get no item tag here, though the game tags them as pickaxes.
            ITEM.register(tiers[tier] + "_pickaxe", new Item(tool(base.copy(), MINEABLE_PICKAXE, incorrect.get(tier), speeds[tier])));
            ITEM.register(tiers[tier] + "_axe", new Item(tool(base.copy(), MINEABLE_AXE, incorrect.get(tier), speeds[tier])
                    .component(DataComponents.WEAPON, 5 + tier).tag(ItemTags.AXES)));
            ITEM.register(tiers[tier] + "_shovel", new Item(tool(base.copy(), MINEABLE_SHOVEL, incorrect.get(tier), speeds[tier]).tag(ItemTags.SHOVELS)));
            ITEM.register(tiers[tier] + "_hoe", new Item(tool(base.copy(), MINEABLE_HOE, incorrect.get(tier), speeds[tier]).tag(ItemTags.HOES)));
            // Swords carry only a weapon value and no tool component, whereas the game's swords
            // have a tool that breaks cobwebs quickly.
            ITEM.register(tiers[tier] + "_sword", new Item(base.copy().component(DataComponents.WEAPON, 4 + tier)));
        }
        ITEM.register("shears", new ShearsItem(new Item.Properties().durability(238).component(DataComponents.TOOL, new Tool(List.of(), 1.0F))));
        ITEM.register("brush", new BrushItem(new Item.Properties().durability(64)));
        ITEM.register("iron_spear", new Item(new Item.Properties().durability(250)
                .component(DataComponents.KINETIC_WEAPON, true).component(DataComponents.PIERCING_WEAPON, true)));
        ITEM.register("trident", new TridentItem(new Item.Properties().durability(250)));
        ITEM.register("mace", new MaceItem(new Item.Properties().durability(500).component(DataComponents.WEAPON, 6)));
        ITEM.register("shield", new ShieldItem(new Item.Properties().durability(336)));
        ITEM.register("bow", new BowItem(new Item.Properties().durability(384)));
        ITEM.register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    }

    private BuiltInRegistries() {
    }

    private static void placeable(String id, Block block) {
        BLOCK.register(id, block);
        ITEM.register(id, new BlockItem(block, new Item.Properties()));
    }

    private static void food(String id, int nutrition) {
        ITEM.register(id, new Item(new Item.Properties().component(DataComponents.FOOD, nutrition)));
    }

    /** Mines its tag at the tier's speed and drops it, except blocks too hard for the tier. */
    private static Item.Properties tool(Item.Properties properties, TagKey<Block> mineable, TagKey<Block> incorrect, float speed) {
        List<Tool.Rule> rules = incorrect == null
                ? List.of(new Tool.Rule(mineable, speed, true))
                : List.of(new Tool.Rule(incorrect, null, false), new Tool.Rule(mineable, speed, true));
        return properties.component(DataComponents.TOOL, new Tool(rules, 1.0F));
    }
}

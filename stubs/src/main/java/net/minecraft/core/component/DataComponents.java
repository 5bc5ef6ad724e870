// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the item components the mod and
// the stand-in items use; values are plain (nutrition, attack damage, flags).
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("tool");
    /**
     * Nutrition only, where Minecraft stores a full FoodProperties record.
     */
    public static final DataComponentType<Integer> FOOD = new DataComponentType<>("food");
    public static final DataComponentType<Integer> WEAPON = new DataComponentType<>("weapon");
    public static final DataComponentType<Boolean> PIERCING_WEAPON = new DataComponentType<>("piercing_weapon");
    public static final DataComponentType<Boolean> KINETIC_WEAPON = new DataComponentType<>("kinetic_weapon");
    public static final DataComponentType<Map<Enchantment, Integer>> ENCHANTMENTS = new DataComponentType<>("enchantments");

    private DataComponents() {
    }
}

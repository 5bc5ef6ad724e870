/*
 * Defines finer item categories under the TOOL and WEAPON roles and tests item stacks against
 * them. Each variant has an id, a one-letter badge and a translation key. Badges repeat across
 * roles (S is both shovel and sword), so only the id tells variants apart. The instance matches
 * checks item components, tags, item classes or the registry path. The static matches resolves a
 * variant id first and falls back to a plain per-role check when the id is unknown or belongs to
 * another role.
 */
package com.fenvivia.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;

public enum SlotRoleVariant {
	ANY_TOOL(SlotRole.TOOL, "any_tool", "T"),
	PICKAXE(SlotRole.TOOL, "pickaxe", "P"),
	AXE_TOOL(SlotRole.TOOL, "axe_tool", "A"),
	SHOVEL(SlotRole.TOOL, "shovel", "S"),
	HOE(SlotRole.TOOL, "hoe", "H"),
	SHEARS(SlotRole.TOOL, "shears", "X"),
	BRUSH(SlotRole.TOOL, "brush", "B"),
	ANY_WEAPON(SlotRole.WEAPON, "any_weapon", "W"),
	SWORD(SlotRole.WEAPON, "sword", "S"),
	SPEAR(SlotRole.WEAPON, "spear", "P"),
	TRIDENT(SlotRole.WEAPON, "trident", "T"),
	AXE_WEAPON(SlotRole.WEAPON, "axe_weapon", "A"),
	MACE(SlotRole.WEAPON, "mace", "M"),
	SHIELD(SlotRole.WEAPON, "shield", "D"),
	BOW(SlotRole.WEAPON, "bow", "B"),
	CROSSBOW(SlotRole.WEAPON, "crossbow", "C");

	private final SlotRole role;
	private final String id;
	private final String badge;

	private SlotRoleVariant(SlotRole role, String id, String badge) {
		this.role = role;
		this.id = id;
		this.badge = badge;
	}

	public SlotRole role() {
		return this.role;
	}

	public String id() {
		return this.id;
	}

	public String badge() {
		return this.badge;
	}

	public String translationKey() {
		return "fenvivia.variant." + this.id;
	}

	public Component displayName() {
		return Component.translatable(this.translationKey());
	}

	public boolean matches(ItemStack stack) {
		// An empty path means the item has no registry key, and then no variant matches, not even
		// ANY_TOOL.
		String path = itemPath(stack);

		if (path.isEmpty()) {
			return false;
		}

		return switch (this) {
			case ANY_TOOL -> stack.has(DataComponents.TOOL);
			// PICKAXE, SWORD and SPEAR test only the path suffix, so diamond_pickaxe matches but
			// an item not named this way never does.
			case PICKAXE -> path.endsWith("_pickaxe");
			// Both axe variants share this test, so any axe satisfies AXE_TOOL and AXE_WEAPON
			// alike.
			case AXE_TOOL, AXE_WEAPON -> stack.is(ItemTags.AXES) || path.endsWith("_axe");
			case SHOVEL -> stack.is(ItemTags.SHOVELS) || path.endsWith("_shovel");
			case HOE -> stack.is(ItemTags.HOES) || path.endsWith("_hoe");
			case SHEARS -> stack.getItem() instanceof ShearsItem || path.equals("shears");
			case BRUSH -> stack.getItem() instanceof BrushItem || path.equals("brush");
			case ANY_WEAPON -> isGeneralWeapon(stack);
			case SWORD -> path.endsWith("_sword");
			case SPEAR -> path.endsWith("_spear");
			case TRIDENT -> stack.getItem() instanceof TridentItem || path.equals("trident");
			case MACE -> stack.getItem() instanceof MaceItem || path.equals("mace");
			case SHIELD -> stack.getItem() instanceof ShieldItem || path.equals("shield");
			case BOW -> stack.getItem() instanceof BowItem || path.equals("bow");
			case CROSSBOW -> stack.getItem() instanceof CrossbowItem || path.equals("crossbow");
		};
	}

	/**
	 * Returns null for null, blank or unknown ids; the comparison is exact and case-sensitive.
	 */
	public static SlotRoleVariant fromId(String id) {
		if (id == null || id.isBlank()) {
			return null;
		}

		for (SlotRoleVariant variant : values()) {
			if (variant.id.equals(id)) {
				return variant;
			}
		}

		return null;
	}

	/**
	 * Keeps declaration order, so the ANY_ variant comes first in each list.
	 */
	public static List<SlotRoleVariant> forRole(SlotRole role) {
		return Arrays.stream(values())
			.filter(variant -> variant.role == role)
			.toList();
	}

	public static boolean matches(ItemStack stack, SlotRole role, String variantId) {
		SlotRoleVariant variant = fromId(variantId);

		// A variant of another role is ignored: for role TOOL with id sword, SWORD belongs to
		// WEAPON, so the general TOOL check runs instead.
		if (variant != null && variant.role == role) {
			return variant.matches(stack);
		}

		return switch (role) {
			case TOOL -> stack.has(DataComponents.TOOL);
			case WEAPON -> isGeneralWeapon(stack);
			case FOOD -> stack.has(DataComponents.FOOD);
			case BLOCK -> stack.getItem() instanceof BlockItem;
			// These roles have no item category, so no stack matches them by type.
			case JUNK, UTILITY, SPECIFIC_ITEM, LOCKED, REFILLABLE -> false;
		};
	}

	/**
	 * Counts a stack as a weapon if it carries any of the three weapon components or is a bow,
	 * crossbow, trident, mace or shield item.
	 */
	private static boolean isGeneralWeapon(ItemStack stack) {
		return stack.has(DataComponents.WEAPON)
			|| stack.has(DataComponents.PIERCING_WEAPON)
			|| stack.has(DataComponents.KINETIC_WEAPON)
			|| stack.getItem() instanceof BowItem
			|| stack.getItem() instanceof CrossbowItem
			|| stack.getItem() instanceof TridentItem
			|| stack.getItem() instanceof MaceItem
			|| stack.getItem() instanceof ShieldItem;
	}

	private static String itemPath(ItemStack stack) {
		Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// Lowercasing with Locale.ROOT keeps the suffix and equality tests independent of the
		// default locale.
		return itemId == null ? "" : itemId.getPath().toLowerCase(Locale.ROOT);
	}
}

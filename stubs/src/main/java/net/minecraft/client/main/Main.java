// Stand-in for Minecraft's start (FenviVia's stand-in game, not the real game): the console that plays the
// game's part. It loads the mods through their fabric.mod.json entrypoints, then reads one player action a
// line from standard input and prints what the game would show. The verbs are listed in the README.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class Main {
    private static final Map<String, Integer> BUTTONS = Map.of("left", 0, "middle", 2, "right", 1);

    private final Minecraft client;

    private Main(Minecraft client) {
        this.client = client;
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("run");
        boolean modMenu = false;
        for (int index = 0; index < args.length; index++) {
            // The game's own launcher defaults the game directory to the working directory, ".",
            // where this console defaults to run.
            if (args[index].equals("--gameDir") && index + 1 < args.length) {
                gameDir = Path.of(args[++index]);
            } else if (args[index].equals("--modmenu")) {
                modMenu = true;
            }
        }
        Main game = start(gameDir, modMenu, true);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            game.run(line);
        }
    }

    /** A new client on the game dir, with Mod Menu installed or not, and the mods loaded. */
    public static Main start(Path gameDir, boolean modMenu, boolean print) {
        FabricLoader.getInstance().setGameDir(gameDir);
        if (modMenu) {
            FabricLoader.getInstance().addMod("modmenu", "stand-in");
        } else {
            FabricLoader.getInstance().removeMod("modmenu");
        }
        Minecraft client = new Minecraft(print);
        client.start();
        return new Main(client);
    }

    public Minecraft client() {
        return client;
    }

    /** One typed line; a mistake in it is said on a [console] line and changes nothing. */
    public void run(String line) {
        String typed = line.strip();
        if (typed.isEmpty() || typed.startsWith("#")) {
            return;
        }
        client.show("> " + typed);
        try {
            if (typed.startsWith("/")) {
                requirePlayer();
                if (client.screen != null) {
                    throw new IllegalArgumentException("close the screen before typing in chat");
                }
                client.runCommand(typed.substring(1));
                return;
            }
            String[] words = typed.split("\\s+");
            String rest = typed.substring(words[0].length()).strip();
            switch (words[0]) {
                case "join" -> client.join();
                case "leave" -> client.leave();
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int tick = 0; tick < count; tick++) {
                        client.tick();
                    }
                }
                case "give" -> give(words);
                case "select" -> select(Integer.parseInt(words[1]));
                case "setblock" -> setBlock(words);
                case "look" -> look(words);
                case "open" -> open(words.length > 1 ? words[1] : "");
                case "close" -> requireScreen().onClose();
                case "key" -> key(words);
                case "hover" -> moveTo(rest);
                case "click" -> {
                    String button = words[words.length - 1];
                    boolean named = words.length > 2 && BUTTONS.containsKey(button);
                    moveTo(named ? rest.substring(0, rest.length() - button.length()).strip() : rest);
                    client.click(named ? BUTTONS.get(button) : 0);
                }
                case "scroll" -> {
                    String amount = words[words.length - 1];
                    moveTo(rest.substring(0, rest.length() - amount.length()).strip());
                    client.scroll(Double.parseDouble(amount));
                }
                case "hurt" -> {
                    requirePlayer().hurtTime = 10;
                    client.show("[world] the player is hurt");
                }
                case "modmenu" -> {
                    for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                        client.setScreen(api.getModConfigScreenFactory().create(client.screen));
                    }
                }
                case "show" -> show();
                case "render" -> client.render();
                default -> throw new IllegalArgumentException("unknown action '" + words[0] + "'");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            client.show("[console] cannot do that: " + exception.getMessage());
        }
    }

    private LocalPlayer requirePlayer() {
        if (client.player == null) {
            throw new IllegalArgumentException("join a world first");
        }
        return client.player;
    }

    private Screen requireScreen() {
        if (client.screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return client.screen;
    }

    private void give(String[] words) {
        Inventory inventory = requirePlayer().getInventory();
        Item item = BuiltInRegistries.ITEM.getValue(words[2]).orElseThrow(() -> new IllegalArgumentException("unknown item " + words[2]));
        ItemStack stack = new ItemStack(item, 1);
        for (String word : Arrays.copyOfRange(words, 3, words.length)) {
            if (word.startsWith("damage=")) {
                stack.setDamageValue(Integer.parseInt(word.substring(7)));
            } else if (word.equals("silk_touch")) {
                stack.set(DataComponents.ENCHANTMENTS, Map.of(new Enchantment(Identifier.parse("silk_touch")), 1));
            } else {
                stack.setCount(Integer.parseInt(word));
            }
        }
        if (!stack.isEmpty() && (stack.getCount() > stack.getMaxStackSize() || stack.getCount() < 1)) {
            throw new IllegalArgumentException(words[2] + " stacks to " + stack.getMaxStackSize());
        }
        if (words[1].matches("p\\d+") && Integer.parseInt(words[1].substring(1)) < inventory.getContainerSize()) {
            inventory.setItem(Integer.parseInt(words[1].substring(1)), stack);
        } else {
            slot(words[1]).set(stack);
        }
    }

    private void select(int hotbarSlot) {
        if (hotbarSlot < 0 || hotbarSlot > 8) {
            throw new IllegalArgumentException("the hotbar has slots 0 to 8");
        }
        requirePlayer().getInventory().setSelectedSlot(hotbarSlot);
        client.player.connection.send(new ServerboundSetCarriedItemPacket(hotbarSlot));
    }

    private void setBlock(String[] words) {
        requirePlayer();
        BlockPos pos = position(words, 1);
        Block block = BuiltInRegistries.BLOCK.getValue(words[4]).orElseThrow(() -> new IllegalArgumentException("unknown block " + words[4]));
        BlockState state = block.defaultBlockState();
        for (String word : Arrays.copyOfRange(words, 5, words.length)) {
            if (!(block instanceof ChestBlock)) {
                throw new IllegalArgumentException(words[4] + " has no " + word);
            }
            String value = word.substring(word.indexOf('=') + 1).toUpperCase(Locale.ROOT);
            state = word.startsWith("facing=") ? state.setValue(ChestBlock.FACING, Direction.valueOf(value)) : state.setValue(ChestBlock.TYPE, ChestType.valueOf(value));
        }
        client.level.setBlock(pos, state);
        client.show("[world] " + state + " at " + pos.x() + " " + pos.y() + " " + pos.z());
    }

    private void look(String[] words) {
        requirePlayer();
        switch (words[1]) {
            case "entity" -> client.hitResult = new EntityHitResult();
            case "none" -> client.hitResult = null;
            default -> client.hitResult = new BlockHitResult(position(words, 1));
        }
    }

    private void open(String what) {
        LocalPlayer player = requirePlayer();
        switch (what) {
            case "inventory" -> client.setScreen(new InventoryScreen(player.inventoryMenu));
            case "creative" -> client.setScreen(new CreativeModeInventoryScreen(player.inventoryMenu));
            case "" -> openLookedAt(player);
            default -> throw new IllegalArgumentException("open what? (nothing, inventory or creative)");
        }
    }

    /** Uses the block under the crosshair as the server would: its storage in a chest-style menu. */
    private void openLookedAt(LocalPlayer player) {
        if (!(client.hitResult instanceof BlockHitResult hit)) {
            throw new IllegalArgumentException("not looking at a block");
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = client.level.getBlockState(pos);
        Container container;
        String title;
        // The game refuses to open a chest with a solid block or a sitting cat above it, an ender
        // chest under a solid block, and a shulker box with no room to open its lid; this console
        // opens each regardless.
        if (state.getBlock() instanceof ChestBlock) {
            Direction toOther = ChestBlock.getConnectedDirection(state);
            BlockState other = toOther == null ? null : client.level.getBlockState(pos.relative(toOther));
            boolean paired = other != null && other.getBlock() == state.getBlock() && other.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                    && other.getValue(ChestBlock.TYPE) != state.getValue(ChestBlock.TYPE);
            if (paired) {
                boolean right = state.getValue(ChestBlock.TYPE) == ChestType.RIGHT;
                Container here = client.level.storageAt(pos);
                Container there = client.level.storageAt(pos.relative(toOther));
                container = right ? new CompoundContainer(here, there) : new CompoundContainer(there, here);
                title = "container.chestDouble";
            } else {
                container = client.level.storageAt(pos);
                title = "container.chest";
            }
        } else if (state.getBlock() instanceof BarrelBlock) {
            container = client.level.storageAt(pos);
            title = "container.barrel";
        } else if (state.getBlock() instanceof EnderChestBlock) {
            container = player.getEnderChestInventory();
            title = "container.enderchest";
        } else if (state.getBlock() instanceof ShulkerBoxBlock) {
            container = client.level.storageAt(pos);
            title = "container.shulkerBox";
        } else {
            throw new IllegalArgumentException(state + " cannot be opened");
        }
        // A shulker box gets a plain chest menu here, whereas the game opens it with its own
        // shulker menu, whose slots will not take another shulker box.
        ChestMenu menu = new ChestMenu(player.getInventory(), container);
        client.setScreen(null);
        player.containerMenu = menu;
        client.setScreen(state.getBlock() instanceof ShulkerBoxBlock
                ? new ShulkerBoxScreen(menu, Component.translatable(title))
                : new ContainerScreen(menu, Component.translatable(title)));
    }

    private void key(String[] words) {
        InputConstants.Key key = InputConstants.getKey(words[1]);
        if (key == null || words.length < 3 || !List.of("down", "up", "press").contains(words[2])) {
            throw new IllegalArgumentException("key takes a known key name and down, up or press");
        }
        if (!words[2].equals("up")) {
            setKey(key, true);
        }
        if (!words[2].equals("down")) {
            setKey(key, false);
        }
    }

    /** Key mappings follow the keys only while no screen is open, as in the game. */
    private void setKey(InputConstants.Key key, boolean down) {
        if (key.getType() == InputConstants.Type.MOUSE) {
            client.mouseHandler.setPressed(key.getValue(), down);
        } else {
            InputConstants.setHeld(key, down);
        }
        if (client.screen == null || !down) {
            KeyMapping.set(key, down);
        }
    }

    /** A target is a slot (pN, cN), a point (X,Y) or a widget's label (the whole label, else its start). */
    private void moveTo(String target) {
        Screen screen = requireScreen();
        if (target.matches("[pc]\\d+")) {
            Slot slot = slot(target);
            AbstractContainerScreen<?> containerScreen = (AbstractContainerScreen<?>) screen;
            client.moveMouse(containerScreen.fenvivia$getLeftPos() + slot.x + 8, containerScreen.fenvivia$getTopPos() + slot.y + 8);
        } else if (target.matches("-?\\d+,-?\\d+")) {
            String[] point = target.split(",");
            client.moveMouse(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
        } else {
            AbstractWidget widget = screen.widgets().stream()
                    .filter(candidate -> candidate.visible && candidate.getMessage().getString().equals(target)).findFirst()
                    .or(() -> screen.widgets().stream()
                            .filter(candidate -> candidate.visible && candidate.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(target.toLowerCase(Locale.ROOT)))
                            .findFirst())
                    .orElseThrow(() -> new IllegalArgumentException("no widget '" + target + "' on this screen"));
            client.moveMouse(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        }
    }

    private Slot slot(String target) {
        if (!(client.screen instanceof AbstractContainerScreen<?> screen) || !target.matches("[pc]\\d+")) {
            throw new IllegalArgumentException("no slot " + target + " on this screen");
        }
        int index = Integer.parseInt(target.substring(1));
        boolean playerSlot = target.charAt(0) == 'p';
        return screen.getMenu().slots.stream()
                .filter(slot -> slot.container instanceof Inventory == playerSlot && slot.getContainerSlot() == index)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no slot " + target + " on this screen"));
    }

    private static BlockPos position(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void show() {
        LocalPlayer player = requirePlayer();
        Inventory inventory = player.getInventory();
        client.show("[show] selected hotbar slot " + inventory.getSelectedSlot() + ", carried: " + describe(player.containerMenu.getCarried()));
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            if (!inventory.getItem(index).isEmpty()) {
                client.show("[show] p" + index + ": " + describe(inventory.getItem(index)));
            }
        }
        Screen screen = client.screen;
        client.show("[show] screen: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            for (Slot slot : containerScreen.getMenu().slots) {
                if (!(slot.container instanceof Inventory) && !slot.getItem().isEmpty()) {
                    client.show("[show] c" + slot.getContainerSlot() + ": " + describe(slot.getItem()));
                }
            }
            Slot hovered = containerScreen.fenvivia$getHoveredSlot();
            if (hovered != null) {
                client.show("[show] hovered: " + (hovered.container instanceof Inventory ? "p" : "c") + hovered.getContainerSlot());
            }
        }
        if (screen != null) {
            screen.widgets().forEach(widget -> client.show("[show] widget " + widget));
        }
    }

    private static String describe(ItemStack stack) {
        String text = stack.isEmpty() ? "nothing" : stack.toString();
        if (stack.isDamageableItem()) {
            text += " (" + (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage() + " durability)";
        }
        return stack.has(DataComponents.ENCHANTMENTS) ? text + " " + stack.get(DataComponents.ENCHANTMENTS) : text;
    }
}

// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the client: world, player, screen,
// input and a task queue, and the lines it shows (chat, action bar, toasts, screens, packets).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final Window window = new Window();
    private final ToastManager toastManager = new ToastManager();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private final boolean print;

    public Minecraft(boolean print) {
        this.print = print;
        // Each construction replaces the instance that getInstance returns, unlike the game, which
        // makes one client for the whole run.
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** What the loader does at start: the mods' main, then client entrypoints, then client commands. */
    public void start() {
        Event.clearGlobalHandlers();
        KeyMapping.releaseAll();
        InputConstants.releaseAll();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // The registry access is passed as null, whereas Fabric hands client command callbacks a
        // real command build context.
        ClientCommandRegistrationCallback.EVENT.handlers().forEach(handler -> handler.register(commands, null));
    }

    public Window getWindow() {
        return window;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public void schedule(Runnable task) {
        tasks.add(task);
    }

    public void join() {
        level = new ClientLevel("minecraft:overworld");
        player = new LocalPlayer(this, new UUID(0L, 1L));
        gameMode = new MultiPlayerGameMode();
        hitResult = null;
        show("[world] joined " + level.dimension().identifier());
    }

    public void leave() {
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        show("[world] left");
    }

    /** The old screen is removed, the new one sized and initialised, then Fabric's after-init runs. */
    public void setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        if (previous != null) {
            previous.removed();
        }
        if (next == null) {
            if (previous != null && !(previous instanceof ChatScreen)) {
                show("[screen] closed");
            }
            return;
        }
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        ScreenEvents.clear(next);
        next.init(this, width, height);
        ScreenEvents.AFTER_INIT.handlers().forEach(handler -> handler.afterInit(this, next, width, height));
        if (!(next instanceof ChatScreen)) {
            show("[screen] " + next.getTitle().getString());
        }
    }

    /** Tasks scheduled before this tick, the player's tick, then Fabric's end-of-tick handlers. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        if (player != null) {
            player.tick();
            gameMode.setDestroying(screen == null && options.keyAttack.isDown()
                    && hitResult instanceof BlockHitResult blockHit && !level.getBlockState(blockHit.getBlockPos()).isAir());
        }
        ClientTickEvents.END_CLIENT_TICK.handlers().forEach(handler -> handler.onEndTick(this));
    }

    /** Typed in chat: the chat screen is open while the command runs and closes after. */
    public void runCommand(String command) {
        setScreen(new ChatScreen());
        try {
            commands.execute(command, new FabricClientCommandSource(this));
        } catch (CommandSyntaxException exception) {
            chat(Component.translatable(exception.getMessageKey()));
            chat(Component.literal(exception.getInput().substring(0, exception.getCursor()))
                    .append(Component.literal(exception.getInput().substring(exception.getCursor())))
                    .append(Component.translatable("command.context.here")));
        }
        if (screen instanceof ChatScreen) {
            setScreen(null);
        }
    }

    public int guiMouseX() {
        return (int) (mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
    }

    public int guiMouseY() {
        return (int) (mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
    }

    public void moveMouse(double guiX, double guiY) {
        mouseHandler.setPosition(guiX * window.getScreenWidth() / window.getGuiScaledWidth(), guiY * window.getScreenHeight() / window.getGuiScaledHeight());
        if (screen != null) {
            screen.mouseMoved(guiX, guiY);
        }
    }

    /** A click on the open screen; Fabric's allow-click handlers may cancel it first. */
    public void click(int button) {
        Screen target = screen;
        MouseButtonEvent event = new MouseButtonEvent(guiMouseX(), guiMouseY(), button);
        mouseHandler.setPressed(button, true);
        boolean allowed = ScreenMouseEvents.allowMouseClick(target).handlers().stream().allMatch(handler -> handler.allowMouseClick(target, event));
        if (allowed) {
            // The double-click flag is always false here, whereas the real client sets it when two
            // clicks come close together.
            target.mouseClicked(event, false);
        }
        mouseHandler.setPressed(button, false);
    }

    public void scroll(double amount) {
        Screen target = screen;
        double x = guiMouseX();
        double y = guiMouseY();
        boolean allowed = ScreenMouseEvents.allowMouseScroll(target).handlers().stream().allMatch(handler -> handler.allowMouseScroll(target, x, y, 0.0, amount));
        if (allowed) {
            target.mouseScrolled(x, y, 0.0, amount);
        }
    }

    /** One frame of the open screen, then Fabric's after-render handlers; prints what was drawn. */
    public void render() {
        // With no screen open nothing is drawn here, whereas the real client still renders the
        // world and HUD.
        if (screen == null) {
            show("[render] no screen open");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        Screen rendered = screen;
        rendered.extractRenderState(graphics, guiMouseX(), guiMouseY(), 0.0F);
        ScreenEvents.afterExtract(rendered).handlers().forEach(handler -> handler.afterExtract(rendered, graphics, guiMouseX(), guiMouseY(), 0.0F));
        graphics.drawn().forEach(line -> show("[render] " + line));
        graphics.tooltip().forEach(line -> show("[tooltip] " + line.getString()));
    }

    public void chat(Component message) {
        StringBuilder line = new StringBuilder("[chat] ").append(message.getString());
        links(message, line);
        show(line.toString());
    }

    public void show(String line) {
        shown.add(line);
        if (print) {
            System.out.println(line);
        }
    }

    public List<String> shown() {
        return shown;
    }

    private static void links(Object part, StringBuilder line) {
        if (part instanceof MutableComponent component) {
            if (component.getStyle().clickEvent() instanceof ClickEvent.OpenUrl url) {
                line.append(" <").append(url.uri()).append('>');
            }
            component.parts().forEach(inner -> links(inner, line));
        }
    }
}

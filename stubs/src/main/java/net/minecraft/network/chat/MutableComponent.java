// Stand-in for Minecraft's MutableComponent: a component whose style can be set.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final String text;
    private final java.util.List<Component> siblings = new java.util.ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents, String text) {
        this.contents = contents;
        this.text = text;
    }

    /** The component is followed by the other in its text. */
    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Nothing is drawn here, so a formatting is not kept. */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents, text);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder string = new StringBuilder(text);
        siblings.forEach(sibling -> string.append(sibling.getString()));
        return string.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text here, unlike Minecraft, whose toString describes the contents,
        // siblings and style instead.
        return getString();
    }
}

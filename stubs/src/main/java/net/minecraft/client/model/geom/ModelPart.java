// Stand-in for Minecraft's ModelPart: one part of a model, drawn while visible.
package net.minecraft.client.model.geom;

public class ModelPart {
    public boolean visible = true;
}

/*
 * Tests whether the blocks around an origin form one of the given ritual patterns. Each definition
 * is tried in up to four quarter-turn rotations, and also mirrored when it allows that. match
 * calls validate once per orientation; validate relies on transform, matchesRequirement and
 * Bounds, and records at most eight error positions. Any unloaded chunk ends the search as
 * UNLOADED. Otherwise complete matches are ranked into SUCCESS or AMBIGUOUS, and when nothing
 * matches, the orientation with the fewest errors is kept so NONE can show where the pattern
 * failed.
 */
package com.example.immortal_cultivation_mod.magicritual.center;

import com.example.immortal_cultivation_mod.magicritual.block.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class CenterRitualMatcher {
    private CenterRitualMatcher() {
    }

    public static Result match(
            ServerLevel level,
            BlockPos origin,
            List<CenterRitualDefinition> definitions
    ) {
        List<Match> matches = new ArrayList<>();
        Diagnostic bestDiagnostic = null;
        for (CenterRitualDefinition definition : definitions) {
            // At most 4 × 2 = 8 validations per definition. Because the mirror loop is the outer
            // one, all unmirrored rotations are tried first.
            int rotations = definition.allowRotations() ? 4 : 1;
            int mirrors = definition.allowMirror() ? 2 : 1;
            for (int mirror = 0; mirror < mirrors; mirror++) {
                for (int rotation = 0; rotation < rotations; rotation++) {
                    Validation validation = validate(
                            level,
                            origin,
                            definition,
                            rotation,
                            mirror == 1
                    );
                    // Returns at once, dropping any matches already found, because the outcome
                    // cannot be trusted while part of the area is not loaded.
                    if (validation.unloaded()) {
                        return Result.unloaded(validation.errors());
                    }
                    if (validation.errors().isEmpty()) {
                        matches.add(new Match(definition, rotation, mirror == 1, validation.consumedPositions()));
                    } else if (bestDiagnostic == null || validation.errors().size() < bestDiagnostic.positions().size()) {
                        bestDiagnostic = new Diagnostic(definition, validation.errors());
                    }
                }
            }
        }
        if (matches.isEmpty()) {
            return Result.none(bestDiagnostic == null ? List.of() : bestDiagnostic.positions());
        }
        // List.sort is stable, so matches that tie on priority and size keep the order of the
        // definitions list and of the orientations tried.
        matches.sort(Comparator.<Match>comparingInt(match -> match.definition().priority()).reversed()
                .thenComparing(Comparator.<Match>comparingInt(match -> match.definition().pattern().size()).reversed()));
        int topPriority = matches.getFirst().definition().priority();
        int topSize = matches.getFirst().definition().pattern().size();
        // Only matches that tie with the best on both priority and pattern size are compared.
        // putIfAbsent keeps the first match per output. For example, if two 9-block, priority-1
        // definitions match with different outputs, the result is AMBIGUOUS; if the second had 8
        // blocks, the first would win. If one output matches in several orientations, the result
        // is still SUCCESS.
        Map<ResourceLocation, Match> topOutputs = new LinkedHashMap<>();
        for (Match match : matches) {
            if (match.definition().priority() == topPriority && match.definition().pattern().size() == topSize) {
                topOutputs.putIfAbsent(match.definition().output(), match);
            }
        }
        if (topOutputs.size() != 1) {
            return Result.ambiguous();
        }
        return Result.success(topOutputs.values().iterator().next());
    }

    private static Validation validate(
            ServerLevel level,
            BlockPos origin,
            CenterRitualDefinition definition,
            int rotation,
            boolean mirrored
    ) {
        // Keyed by the transformed offset. The box scan uses it to skip required cells, and it
        // also yields the consumed positions.
        Map<BlockPos, CenterRitualDefinition.Requirement> expected = new HashMap<>();
        List<BlockPos> errors = new ArrayList<>();
        boolean unloaded = false;
        for (CenterRitualDefinition.Requirement requirement : definition.pattern()) {
            BlockPos offset = transform(requirement.offset(), rotation, mirrored);
            BlockPos absolute = origin.offset(offset);
            expected.put(offset, requirement);
            // An unloaded position counts as an error and sets the flag, and its block state is
            // not read.
            if (!level.hasChunkAt(absolute)) {
                unloaded = true;
                addError(errors, absolute);
                continue;
            }
            BlockState state = level.getBlockState(absolute);
            if (!matchesRequirement(state, requirement)) {
                addError(errors, absolute);
            }
        }
        // Every cell in the pattern's bounding box that is not a required position must not hold a
        // magic circle block. For example, offsets (-1,0,0) and (1,0,0) give a box of x -1..1, so
        // offset (0,0,0) is checked.
        Bounds bounds = Bounds.of(expected.keySet());
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos offset = new BlockPos(x, y, z);
                    if (expected.containsKey(offset)) {
                        continue;
                    }
                    BlockPos absolute = origin.offset(offset);
                    if (!level.hasChunkAt(absolute)) {
                        unloaded = true;
                        addError(errors, absolute);
                    } else if (level.getBlockState(absolute).is(ModBlocks.MAGIC_CIRCLE_BLOCK.get())) {
                        addError(errors, absolute);
                    }
                }
            }
        }
        // Absolute positions of every pattern entry. Their order follows the HashMap and is not
        // fixed.
        List<BlockPos> consumed = expected.keySet().stream().map(origin::offset).toList();
        return new Validation(errors, consumed, unloaded);
    }

    private static boolean matchesRequirement(
            BlockState state,
            CenterRitualDefinition.Requirement requirement
    ) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The registry id of the block must equal the required id exactly; properties are checked
        // only after that.
        if (!requirement.block().equals(blockId)) {
            return false;
        }
        for (Map.Entry<String, String> expected : requirement.properties().entrySet()) {
            // Properties are looked up by name. A property the block lacks, or a value name that
            // differs, fails the requirement. An empty properties map checks only the block.
            Property<?> property = state.getProperties().stream()
                    .filter(candidate -> candidate.getName().equals(expected.getKey()))
                    .findFirst()
                    .orElse(null);
            if (property == null || !expected.getValue().equals(propertyValue(state, property))) {
                return false;
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String propertyValue(
            BlockState state,
            Property<T> property
    ) {
        // A helper method captures the property's type so getValue and getName type-check; it
        // returns the serialized value name, such as "true" for a boolean property.
        return property.getName(state.getValue(property));
    }

    /**
     * First the x axis is mirrored, then the offset turns by quarter turns about the vertical
     * axis, and y stays unchanged. For example, (1,0,2) becomes (-2,0,1) at rotation 1, (-1,0,-2)
     * at rotation 2 and (2,0,-1) at rotation 3; mirrored at rotation 0 it becomes (-1,0,2). The
     * mask rotation & 3 maps any int into 0..3.
     */
    private static BlockPos transform(BlockPos offset, int rotation, boolean mirrored) {
        int x = mirrored ? -offset.getX() : offset.getX();
        int z = offset.getZ();
        return switch (rotation & 3) {
            case 1 -> new BlockPos(-z, offset.getY(), x);
            case 2 -> new BlockPos(-x, offset.getY(), -z);
            case 3 -> new BlockPos(z, offset.getY(), -x);
            default -> new BlockPos(x, offset.getY(), z);
        };
    }

    private static void addError(List<BlockPos> errors, BlockPos pos) {
        // Keeps at most eight distinct positions. immutable() stores a copy that a mutable
        // position passed in cannot change later.
        if (errors.size() < 8 && !errors.contains(pos)) {
            errors.add(pos.immutable());
        }
    }

    public enum Status {
        SUCCESS,
        NONE,
        AMBIGUOUS,
        UNLOADED
    }

    public record Match(
            CenterRitualDefinition definition,
            int rotation,
            boolean mirrored,
            List<BlockPos> consumedPositions
    ) {
    }

    /**
     * match is non-null only for SUCCESS, and errorPositions is non-empty only for NONE or
     * UNLOADED.
     */
    public record Result(
            Status status,
            Match match,
            List<BlockPos> errorPositions
    ) {
        private static Result success(Match match) {
            return new Result(Status.SUCCESS, match, List.of());
        }

        private static Result none(List<BlockPos> errors) {
            return new Result(Status.NONE, null, List.copyOf(errors));
        }

        private static Result ambiguous() {
            return new Result(Status.AMBIGUOUS, null, List.of());
        }

        private static Result unloaded(List<BlockPos> errors) {
            return new Result(Status.UNLOADED, null, List.copyOf(errors));
        }
    }

    private record Validation(
            List<BlockPos> errors,
            List<BlockPos> consumedPositions,
            boolean unloaded
    ) {
    }

    private record Diagnostic(
            CenterRitualDefinition definition,
            List<BlockPos> positions
    ) {
    }

    private record Bounds(
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ
    ) {
        /**
         * An empty set leaves each minimum above its maximum, so the scan loops in validate never
         * run.
         */
        private static Bounds of(Set<BlockPos> positions) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (BlockPos pos : positions) {
                minX = Math.min(minX, pos.getX());
                minY = Math.min(minY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxX = Math.max(maxX, pos.getX());
                maxY = Math.max(maxY, pos.getY());
                maxZ = Math.max(maxZ, pos.getZ());
            }
            return new Bounds(minX, maxX, minY, maxY, minZ, maxZ);
        }
    }
}

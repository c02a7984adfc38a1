// Stand-in for Brigadier's dispatcher: a tree of nodes, one word of the line each.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", false);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** A node whose requirement the source fails is not there; the result then has no command. */
    public ParseResults<S> parse(String line, S source) {
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        for (String word : line.split(" ")) {
            node = node.children.stream()
                .filter(child -> child.requirement.test(source) && (child.argument || child.name.equals(word)))
                .findFirst().orElse(null);
            if (node == null) break;
            if (node.argument) arguments.put(node.name, word);
        }
        return new ParseResults<>(new CommandContext<>(source, arguments), new StringReader(line), node == null ? null : node.command);
    }

    public int execute(ParseResults<S> parse) {
        if (parse.command() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + parse.getReader().getString());
        }
        return parse.command().applyAsInt(parse.getContext());
    }
}

/*
 * Evaluates the game's script expressions. evaluateCondition decides a boolean condition with an
 * operator-precedence parser over two ValueStacks, and looks up tokens such as event[n],
 * item[id,count] or status[id,stat] in game state. evaluate, evaluateFormula and assign compute
 * integers through the recursive descent of parseSum, parseProduct and parseFactor.
 * evaluateCondition, evaluate and assign first rewrite mem[n] references through expandMemory,
 * which leaves its output in the static expression that the parsers read. That string and position
 * are static and shared by every instance, so one evaluation must finish before another starts.
 */
package unnamed;

import Engine.Midlet;

public final class ExpressionEvaluator {
    private GameHost host;
    private ValueStack operators;
    private ValueStack operands;
    private final String operatorChars;
    // operator precedence table: 60 shift, 61 match parentheses, 62 reduce, 69 syntax error
    private final byte[][] precedence;
    /**
     * The text being parsed. It is shared by the static and instance methods, and each evaluation
     * overwrites it.
     */
    private static String expression;
    /**
     * The scan index of evaluateCondition. evaluate leaves it on the last character its parse
     * consumed.
     */
    private static int position;
    /**
     * Index of the last character of expression. Once scanning passes it, a '#' is fed in as the
     * end marker.
     */
    private int lastIndex;
    private static int statCount;
    /**
     * The placeholder number that evaluateFormula replaces with its param argument. It is set to
     * 18 in the static block.
     */
    public static int paramIndex;
    private static int[] firstStats;
    private static int[] secondStats;
    private static int paramValue;

    public ExpressionEvaluator(GameHost host) {
        this.operators = new ValueStack(20);
        this.operands = new ValueStack(20);
        this.operatorChars = "><=&|!()#";
        // Rows are indexed by the operator on top of the stack and columns by the incoming
        // character, both by their position in operatorChars. For example, '&' on top (row 3)
        // meeting '|' (column 4) gives 62, so a&b|c reduces a&b first, which makes & and | equal
        // in precedence and left-associative.
        this.precedence = new byte[][]{{62, 62, 62, 62, 62, 60, 60, 62, 62}, {62, 62, 62, 62, 62, 60, 60, 62, 62}, {60, 60, 62, 62, 62, 60, 60, 62, 62}, {60, 60, 60, 62, 62, 60, 60, 62, 62}, {60, 60, 60, 62, 62, 60, 60, 62, 62}, {62, 62, 62, 62, 62, 62, 60, 62, 62}, {60, 60, 60, 60, 60, 60, 60, 61, 69}, {62, 62, 62, 62, 62, 62, 69, 62, 62}, {60, 60, 60, 60, 60, 60, 60, 69, 61}};
        try {
            this.host = host;
        } catch (Exception e) {
        }

    }

    public final boolean evaluateCondition(String text) {
        boolean result;
        // A chr[n]=text condition bypasses the parser and compares names[n] with everything after
        // the first '='. For example, chr[2]=Bob is true only when names[2] equals "Bob".
        if (text.indexOf("chr[") != -1) {
            int index = Integer.parseInt(text.substring(text.indexOf("[") + 1, text.indexOf("]")));
            return this.host.ui.names[index].equals(text.substring(text.indexOf("=") + 1, text.length()));
        } else {
            expression = expandMemory(text, 0);
            position = 0;
            this.lastIndex = expression.length() - 1;
            this.operands.clear();
            this.operators.clear();
            // '#' is the bottom marker of the operator stack. The end of input is read as another
            // '#', and the loop ends once input is used up and only the marker remains.
            this.operators.push('#');

            parse:
            while(true) {
                if (position <= this.lastIndex || this.operators.peek() != '#') {
                    char ch;
                    int column;
                    if (position <= this.lastIndex) {
                        ch = expression.charAt(position);
                    } else {
                        ch = '#';
                    }

                    if ((column = this.operatorChars.indexOf(ch)) >= 0) {
                        // The table entry for (stack top, incoming char) picks the action. Shift
                        // and parenthesis match advance the input, while reduce does not, so the
                        // same character is compared again with the new top.
                        switch(this.precedence[this.operatorChars.indexOf(this.operators.peek())][column]) {
                            case 60:
                                this.operators.push(ch);
                                ++position;
                                break;
                            case 61:
                                this.operators.pop();
                                ++position;
                                break;
                            case 62:
                                int operator = this.operators.pop();
                                // '!' is unary, so only one operand is popped and the dummy right
                                // of 0 is ignored. The other operators pop right first because it
                                // was pushed last.
                                int right = operator == 33 ? 0 : this.operands.pop();
                                int left = this.operands.pop();
                                // The cases are the character codes of ! & < = > |, and each
                                // yields 1 or 0. & and | treat any value above 0 as true. For
                                // example, with 5 then 3 on the stack and '>' reduced, 5>3 pushes
                                // 1.
                                switch(operator) {
                                    case 33:
                                        left = left > 0 ? 0 : 1;
                                        break;
                                    case 38:
                                        left = left > 0 && right > 0 ? 1 : 0;
                                        break;
                                    case 60:
                                        left = left < right ? 1 : 0;
                                        break;
                                    case 61:
                                        left = left == right ? 1 : 0;
                                        break;
                                    case 62:
                                        left = left > right ? 1 : 0;
                                        break;
                                    case 124:
                                        left = left <= 0 && right <= 0 ? 0 : 1;
                                }

                                this.operands.push(left);
                                break;
                            case 69:
                                // A syntax-error entry, such as ')' arriving with '#' on top,
                                // makes the whole condition false instead of throwing.
                                result = false;
                                break parse;
                        }
                    } else {
                        int tokenStart = position;

                        // scan to the end of the operand token
                        char next;
                        // Operand characters are letters, digits, brackets, comma and '-', so
                        // item[4,2] or -3 is a single token. The ++position inside the condition
                        // ends the loop before charAt can read past lastIndex.
                        for(next = expression.charAt(position); position <= this.lastIndex && (next >= 'a' && next <= 'z' || next >= 'A' && next <= 'Z' || next >= '0' && next <= '9' || next == '[' || next == ']' || next == ',' || next == '-') && ++position <= this.lastIndex; next = expression.charAt(position)) {
                            ;
                        }

                        String source = expression;
                        int tokenEnd = position;
                        int index = tokenStart;
                        int value;
                        // The token's kind is chosen by the prefix found at tokenStart. The event,
                        // msg, item and magic lookups yield 1 or 0, while result, level, mem,
                        // money and status give the raw number.
                        if (source.indexOf("event[", index) == index) {
                            index += 6;
                            int eventId = Util.parseInt(source, index, source.indexOf(93, index));
                            value = GameRegistry.isEventSet(eventId) ? 1 : 0;
                        } else if (source.indexOf("msg[", index) == index) {
                            index += 4;
                            int messageId = Util.parseInt(source, index, source.indexOf(93, index));
                            value = Util.messageFlags[messageId] == 1 ? 1 : 0;
                        } else if (source.indexOf("item[", index) == index) {
                            index += 5;
                            int close = source.indexOf(93, index);
                            int comma = source.indexOf(",", index);
                            int itemId = Util.parseInt(source, index, comma);
                            int count = Util.parseInt(source, comma + 1, close);
                            value = GameRegistry.hasItem(itemId, count) ? 1 : 0;
                        } else if (source.indexOf("result", index) == index) {
                            value = this.host.ui.result;
                        } else if (source.indexOf("level[", index) == index) {
                            index += 6;
                            int levelId = Util.parseInt(source, index, source.indexOf(93, index));
                            value = this.host.world.getItemValue(levelId);
                        } else if (source.indexOf("mem[", index) == index) {
                            index += "mem[".length();
                            int slot = Util.parseInt(source, index, source.indexOf(']', index));
                            value = this.host.ui.memory[slot];
                        } else if (source.indexOf("money", index) == index) {
                            index += 5;
                            // money[n] adds n to the current money. With 250 money, money[-100]
                            // gives 150, so money[-100]>0 holds only when money exceeds 100.
                            if (index < source.length() && source.charAt(index) == '[') {
                                int bonus = Util.parseInt(source, index + 1, source.indexOf(93, index + 1));
                                value = this.host.ui.money + bonus;
                            } else {
                                value = this.host.ui.money;
                            }
                        } else if (source.indexOf("magic[", index) == index) {
                            index += 6;
                            int close = source.indexOf(93, index);
                            int comma = source.indexOf(",", index);
                            int ownerId = Util.parseInt(source, index, comma);
                            int magicId = Util.parseInt(source, comma + 1, close);
                            TileMapScreen layer = this.host.world;
                            int size = layer.gameState.ui.party.size();
                            // 1 if the entry with the given id knows the given magic
                            int found = 0;
                            // Only the first party entry with the matching id whose magic list
                            // holds magicId matters, so the labeled break leaves both loops at
                            // once.
                            search:
                            for (int i = 0; i < size; i++) {
                                RuleEntry entry;
                                if ((entry = (RuleEntry)layer.gameState.ui.party.elementAt(i)).id == ownerId && entry.magicIds != null) {
                                    for (int j = 0; j < entry.magicIds.length; j++) {
                                        if (entry.magicIds[j] == magicId) {
                                            found = 1;
                                            break search;
                                        }
                                    }
                                }
                            }
                            value = found != 0 ? 1 : 0;
                        } else if (source.indexOf("status[", index) == index) {
                            index += 7;
                            value = getStatus(source, index);
                        } else {
                            // Any other token is read as a number between its start and end, such
                            // as the 3 in result=3.
                            value = Util.parseInt(source, index, tokenEnd);
                        }

                        this.operands.push(value);
                    }
                    continue;
                }

                // The single operand left is the condition's value, and only a positive value
                // counts as true.
                if (this.operands.pop() <= 0) {
                    result = false;
                    break;
                }

                result = true;
                break;
            }

            return result;
        }
    }

    // "\N" placeholders: 0-7 are the first entry's stats, 8-15 the second's, paramIndex the extra value
    public static int evaluateFormula(String text, RuleEntry first, RuleEntry second, int param) {
        StringBuffer buffer = new StringBuffer();
        position = 0;
        paramValue = param;
        // For k from 6 to 9, slot 2(k-6) holds getStat(k,0) and the next slot holds getStat(k,3).
        // The second entry's array is filled the same way.
        firstStats[0] = first.getStat(6, 0);
        firstStats[1] = first.getStat(6, 3);
        firstStats[2] = first.getStat(7, 0);
        firstStats[3] = first.getStat(7, 3);
        firstStats[4] = first.getStat(8, 0);
        firstStats[5] = first.getStat(8, 3);
        firstStats[6] = first.getStat(9, 0);
        firstStats[7] = first.getStat(9, 3);
        secondStats[0] = second.getStat(6, 0);
        secondStats[1] = second.getStat(6, 3);
        secondStats[2] = second.getStat(7, 0);
        secondStats[3] = second.getStat(7, 3);
        secondStats[4] = second.getStat(8, 0);
        secondStats[5] = second.getStat(8, 3);
        secondStats[6] = second.getStat(9, 0);
        secondStats[7] = second.getStat(9, 3);

        for(int i = 0; i < text.length(); ++i) {
            char ch;
            if ((ch = text.charAt(i)) == '\\') {
                // The digit after the backslash is the slot, and one more digit, if present, makes
                // a two-digit slot. For example, \12 gives 12, which reads secondStats[4]. A
                // backslash must always be followed by at least one character.
                int slot = text.charAt(i + 1) - 48;
                char digit;
                if (i + 2 < text.length() && (digit = text.charAt(i + 2)) >= '0' && digit <= '9') {
                    slot = slot * 10 + (digit - 48);
                    ++i;
                }

                // Valid slots are 0 to 15 and paramIndex. Slots 16, 17 and anything above 18 fall
                // through to secondStats and lie outside its 8 entries, raising
                // ArrayIndexOutOfBoundsException.
                if (slot == paramIndex) {
                    buffer.append(paramValue);
                } else if (slot < statCount) {
                    buffer.append(firstStats[slot]);
                } else {
                    buffer.append(secondStats[slot - statCount]);
                }

                // Skips the first digit; a second digit was already skipped above.
                ++i;
            } else {
                buffer.append(ch);
            }
        }

        expression = buffer.toString();
        // If the first entry's slot 0 is 10 and the second entry's slot 0 is 4, the text \0+\8*2
        // becomes 10+4*2, which parses to 18.
        return parseSum(null).value;
    }

    // handles "mem[n]=expr" and "chr[n]=value"; returns the slot written
    public final int assign(String text) {
        position = 0;
        int close = 0;
        int slot = 0;
        if (text.indexOf("mem[") != -1) {
            int equals;
            if ((equals = text.indexOf("=")) != -1) {
                // close is the first ']' before the '=' and slot is the number between mem[ and
                // it. With no '=', both stay 0.
                close = Util.indexOf(text.substring(0, equals), "]", 0);
                slot = Util.toInt(text.substring(text.indexOf("mem[") + "mem[".length(), close));
            }

            // close + 2 skips the ']' and the '=', so the value must start right after the '='.
            // For example, mem[3]=5*2 stores 10 in memory[3].
            expression = expandMemory(text.substring(close + 2), 0);
            position = 0;
            this.host.ui.memory[slot] = parseSum(null).value;
            return slot;
        } else if (text.indexOf("chr[") != -1) {
            int equals;
            if ((equals = text.indexOf("=")) != -1) {
                close = Util.indexOf(text.substring(0, equals), "]", 0);
                slot = Util.toInt(text.substring(text.indexOf("chr[") + "chr[".length(), close));
            }

            // A value containing item_ or property_ is looked up by the single digit at position 5
            // or 9 of the whole value. For example, item_4 stores the name of item 4. Any other
            // text is stored as it stands.
            if ((expression = expandMemory(text.substring(close + 2), 0)).indexOf("item_") != -1) {
                int itemId = Util.toInt(expression.substring(5, 6));
                expression = ItemUtil.findItem(itemId).name;
            } else if (expression.indexOf("property_") != -1) {
                int propertyId = Util.toInt(expression.substring(9, 10));
                expression = GameRegistry.getPropertyDef(propertyId).value;
            }

            position = 0;
            this.host.ui.names[slot] = expression;
            return slot;
        } else {
            return 0;
        }
    }

    public static int evaluate(String text) {
        position = 0;
        expression = expandMemory(text, 0);
        ParseCursor cursor;
        // Leaves position on the last character consumed, cursor.index - 1.
        position = (cursor = parseSum(null)).index - 1;
        return cursor.value;
    }

    // sum := product (('+' | '-') product)*
    private static ParseCursor parseSum(ParseCursor start) {
        ParseCursor cursor;
        // All three parsers share one ParseCursor. Nested calls move its index and overwrite its
        // value, so running totals live in locals and are written back to value only at the end.
        int total = (cursor = parseProduct(start)).value;
        while (cursor.index < expression.length()) {
            char ch;
            if ((ch = expression.charAt(cursor.index++)) != '+' && ch != '-') {
                // A character that is not + or - is put back, so an enclosing parseFactor can step
                // over the ')' that follows.
                cursor.index--;
                break;
            }
            // parseProduct advances this same cursor object, so the cursor does not need
            // reassigning here.
            int operand = parseProduct(cursor).value;
            if (ch == '+') {
                total += operand;
                continue;
            }
            total -= operand;
        }
        cursor.value = total;
        return cursor;
    }

    // product := factor (('*' | '/' | '%') factor)*
    private static ParseCursor parseProduct(ParseCursor start) {
        ParseCursor cursor;
        int total = (cursor = parseFactor(start)).value;
        while (cursor.index < expression.length()) {
            char ch;
            // * / % bind tighter than + and - because parseSum only sees a product after these are
            // used up. For example, 2+3*4 gives 14.
            if ((ch = expression.charAt(cursor.index++)) != '*' && ch != '/' && ch != '%') {
                cursor.index--;
                break;
            }
            int operand = (cursor = parseFactor(cursor)).value;
            if (ch == '*') {
                total *= operand;
                continue;
            }
            if (ch == '/') {
                // Integer division truncates toward zero: "7/2" is 3 and "-7/2" is -3; a zero
                // divisor throws ArithmeticException to the caller.
                total /= operand;
                continue;
            }
            // Java's remainder keeps the sign of the left operand, so -7%3 is -1.
            total %= operand;
        }
        cursor.value = total;
        return cursor;
    }

    // factor := '(' sum ')' | token
    private static ParseCursor parseFactor(ParseCursor cursor) {
        // A null cursor starts a fresh parse at index 0.
        if (cursor == null) {
            cursor = new ParseCursor();
        }
        char ch;
        // The first character is always taken into the token, so a leading '-' stays part of it
        // and -3 is read as one token.
        if ((ch = expression.charAt(cursor.index++)) == '(') {
            ParseCursor inner = parseSum(cursor);
            // Steps past the ')' that follows the inner sum.
            inner.index++;
            return inner;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(ch);
        while (cursor.index < expression.length()) {
            char next;
            // Unlike the condition scanner, '-' ends a token here, so 5-3 splits into 5, '-' and
            // 3.
            if (((next = expression.charAt(cursor.index++)) < '0' || next > '9') && (next < 'a' || next > 'z')
                    && (next < 'A' || next > 'Z') && next != '[' && next != ']' && next != ',') {
                cursor.index--;
                break;
            }
            buffer.append(next);
        }
        cursor.value = Util.toInt(buffer.toString());
        return cursor;
    }

    // replaces every "mem[n]" in the text by its value
    private static String expandMemory(String text, int mode) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(text);

        String current;
        int start;
        // Each pass finds the first mem[, hands the whole mem[...] substring, brackets included,
        // to Util.toInt and splices the result in its place. The loop repeats until Util.indexOf
        // reports -1.
        while((start = Util.indexOf(current = buffer.toString(), "mem[", 0)) != -1) {
            int end = current.indexOf("]", start + 1);
            int value = Util.toInt(current.substring(start, end + 1));
            buffer.delete(start, end + 1);
            buffer.insert(start, value);
        }

        // Also stores the result in the static expression, which the callers then assign again
        // from the return value.
        expression = buffer.toString();
        GameUtil.log(new StringBuffer().append("Analyzer string=").append(expression).toString());
        return expression;
    }

    public static int getStatus(String text, int index) {
        // From index on, the text holds id,stat]. Stat 0 to 6 selects hp, attack, defense, speed,
        // magic, luck or agility. An id with no matching sprite, or any other stat, gives -1.
        int close = text.indexOf(93, index);
        int comma = text.indexOf(",", index);
        int spriteId = Util.parseInt(text, index, comma);
        int stat = Util.parseInt(text, comma + 1, close);
        RuleEntry sprite;
        return (sprite = Midlet.canvas.world.findItemById(spriteId)) == null ? -1 : (stat == 0 ? sprite.hp : (stat == 1 ? sprite.attack : (stat == 2 ? sprite.defense : (stat == 3 ? sprite.speed : (stat == 4 ? sprite.magic : (stat == 5 ? sprite.luck : (stat == 6 ? sprite.agility : -1)))))));
    }

    static {
        // statCount sets the length of both stat arrays and the slot where the second entry's
        // stats begin.
        statCount = 8;
        paramIndex = 18;
        firstStats = new int[statCount];
        secondStats = new int[statCount];
    }
}

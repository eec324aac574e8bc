// Stand-in for the monitoring host's ExpressionEvaluator: arithmetic over named values. convert_toPostFix
// turns "a/b*100" into postfix tokens (+ - * / % ^ and parentheses, numbers, names); evaluateExpr computes
// them with the names' values.
package com.adventnet.me.opmanager.server.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionEvaluator {

    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z0-9_.]*|[-+*/%^()])");

    private static int precedence(String op) {
        switch (op) {
            case "^":
                return 3;
            case "*":
            case "/":
            case "%":
                return 2;
            case "+":
            case "-":
                return 1;
            default:
                return 0;
        }
    }

    public Vector convert_toPostFix(String expression) {
        Vector out = new Vector();
        Deque<String> ops = new ArrayDeque<String>();
        Matcher m = TOKEN.matcher(expression);
        int pos = 0;
        while (pos < expression.length() && m.find(pos) && m.start() == pos) {
            String t = m.group(1);
            pos = m.end();
            if ("(".equals(t)) {
                ops.push(t);
            } else if (")".equals(t)) {
                while (!ops.isEmpty() && !"(".equals(ops.peek())) {
                    out.add(ops.pop());
                }
                if (ops.isEmpty()) {
                    throw new IllegalArgumentException("Unbalanced ) in " + expression);
                }
                ops.pop();
            } else if (precedence(t) > 0) {
                while (!ops.isEmpty() && precedence(ops.peek()) > 0
                        && (precedence(ops.peek()) > precedence(t) || (precedence(ops.peek()) == precedence(t) && !"^".equals(t)))) {
                    out.add(ops.pop());
                }
                ops.push(t);
            } else {
                out.add(t);
            }
        }
        if (expression.substring(pos).trim().length() > 0) {
            throw new IllegalArgumentException("Cannot read " + expression.substring(pos) + " in " + expression);
        }
        while (!ops.isEmpty()) {
            String op = ops.pop();
            if ("(".equals(op)) {
                throw new IllegalArgumentException("Unbalanced ( in " + expression);
            }
            out.add(op);
        }
        return out;
    }

    public double evaluateExpr(Vector postfix, HashMap values) {
        Deque<Double> stack = new ArrayDeque<Double>();
        for (Object o : postfix) {
            String t = (String) o;
            if (precedence(t) > 0) {
                double b = stack.pop();
                double a = stack.pop();
                switch (t) {
                    case "+":
                        stack.push(a + b);
                        break;
                    case "-":
                        stack.push(a - b);
                        break;
                    case "*":
                        stack.push(a * b);
                        break;
                    case "/":
                        stack.push(a / b);
                        break;
                    case "%":
                        stack.push(a % b);
                        break;
                    default:
                        stack.push(Math.pow(a, b));
                }
            } else if (OpManagerUtil.NUMBERPATTERN.matcher(t).matches()) {
                stack.push(Double.parseDouble(t));
            } else {
                Object v = values.get(t);
                if (v == null) {
                    throw new IllegalArgumentException("No value for " + t);
                }
                stack.push(Double.parseDouble(v.toString()));
            }
        }
        if (stack.size() != 1) {
            throw new IllegalArgumentException("Not a complete expression: " + postfix);
        }
        return stack.pop();
    }
}

/*
 * Evaluates a postfix token list. Operands are queued either as literal values or as device
 * attributes looked up by name. Each operator builds an OperationRunner, takes its input and
 * arguments from the front of a FIFO queue, and queues its result. The front value after the last
 * token is returned.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 逆波兰表达式计算类
 */
public final class ExpressionEvaluator {
    private static String operandType = "operand";
    private static String operatorType = "operator";

    /**
     * @param arr 逆波兰表达式的 Token List 形式
     * @return 计算结果
     */
    public static String evaluate(List arr) {
        // LinkedList is used as a Queue, so poll takes the oldest queued value, not the newest.
        Queue<String> stack = new LinkedList<String>();

        for (Object obj : arr) {
            Token token = (Token) obj;
            String tokenStr = token.getName();
            String type = token.getType();
            if (type.equals(operandType)) {
                String value = token.getValue();
                if (value == null) {
                    // An unknown name or failed lookup queues "", so the operand still fills a
                    // slot.
                    String res = OperationRegistry.queryDeviceInfo(tokenStr);
                    if (res != null) {
                        stack.offer(res);
                    } else {
                        stack.offer("");
                    }
                } else {
                    stack.offer(value);
                }

            } else if (type.equals(operatorType)) {
                OperationRunner operationRunner = new OperationRunner(tokenStr);

                // The position is never set here, so Shift, Reverse and Sub see 0.
                OperationContext operationContext = new OperationContext();

                // The oldest value becomes the operation's input; an empty queue leaves the input
                // null.
                if (stack.size() > 0) {
                    operationContext.setValue(stack.poll().toString());
                }

                String res = null;
                if (tokenStr.equals(OperationRegistry.catName)) {
                    // Arguments are evaluated left to right, so Cat's first poll is the inserted
                    // text and the second its position.
                    res = operationRunner.run(operationContext, stack.poll(), stack.poll());
                } else if (tokenStr.equals(OperationRegistry.mixName)) {
                    // Example: tokens "abc", "12", Mix queue [abc, 12]; the input is "abc" and the
                    // argument "12", giving "a1b2c".
                    res = operationRunner.run(operationContext, stack.poll());
                } else if (tokenStr.equals(OperationRegistry.shiftName)) {
                    res = operationRunner.run(operationContext);
                } else if (tokenStr.equals(OperationRegistry.reverseName)) {
                    res = operationRunner.run(operationContext);
                } else if (tokenStr.equals(OperationRegistry.aesName)) {
                    res = operationRunner.run(operationContext, stack.poll(), stack.poll());
                } else if (tokenStr.equals(OperationRegistry.desName)) {
                    res = operationRunner.run(operationContext, stack.poll(), stack.poll());
                } else if (tokenStr.equals(OperationRegistry.subName)) {
                    res = operationRunner.run(operationContext);
                } else if (tokenStr.equals(OperationRegistry.hardInfoName)) {
                    res = operationRunner.run(operationContext);
                } else if ("MD5、SHA1、SHA256、SHA384、SHA512".contains(tokenStr)) {
                    // The digest operation reads the algorithm from the context name.
                    operationContext.setName(tokenStr);
                    res = operationRunner.run(operationContext);
                }
                // An operator that matches no branch queues null.
                stack.offer(res);
            }
        }
        return stack.poll();
    }
}

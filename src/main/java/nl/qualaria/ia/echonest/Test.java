/*
 * A manual run that prints Echo Nest hotness and familiarity for fixed artists. Step is set to 0,
 * so printing the token under case 1 only happens if that value is changed.
 */
package nl.qualaria.ia.echonest;

import nl.qualaria.ia.Utils;

public class Test {

    private static void mytest() {
        System.out.println(EchoNestAPI.getHotness(Utils.getEchoNestToken(), "cher"));
        System.out.println(EchoNestAPI.getFamiliarity(Utils.getEchoNestToken(), "cher"));
        // The "+" is sent as is, because EchoNestAPI.fetch does not encode values, and a "+" in a
        // query string stands for a space.
        System.out.println(EchoNestAPI.getHotness(Utils.getEchoNestToken(), "2+Chainz"));
    }

    public static void main(String[] args) {
        int step = 0;
        switch (step) {
            case 0:
                mytest();
                break;
            case 1:
                System.out.println(Utils.getEchoNestToken());
                break;
        }
    }
}

package hu.briletix.pdfterminator.operation.csekk;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class CDVTest {

    @Test
    public void checkDigits() {
        // 7992739871 is the common Luhn example; its appended check digit is 3.
        assertEquals(3, CDV.computeLuhn("7992739871"));
        assertEquals(5, CDV.computeLuhn("9012028684"));
        // tax numbers: the eighth digit checks the first seven
        assertEquals(1, CDV.adoszamCDV("1077338"));
        assertEquals(4, CDV.adoszamCDV("1578993"));
    }
}

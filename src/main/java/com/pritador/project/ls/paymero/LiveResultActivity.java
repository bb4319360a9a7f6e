package com.pritador.project.ls.paymero;

import com.pritador.project.ls.PlainScreen;

/** The live result screen: a plain screen in this version (see PlainScreen). */
public class LiveResultActivity extends PlainScreen {
}

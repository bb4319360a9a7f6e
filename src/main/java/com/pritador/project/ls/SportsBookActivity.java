package com.pritador.project.ls;

/** The sports book screen: a plain screen in this version (see PlainScreen). */
public class SportsBookActivity extends PlainScreen {
}

package de.galberex.pb.unicode;
import de.galberex.pb.PbChars;

/**
 * Lookup table that maps an int code point to a PbUnicodeGenc category, written as nested range
 * checks. No table is loaded and no state is kept, so lookups can run from any thread.
 */
public class PbUnicodeGencDb {

    // General category of code points 0-1600; unlisted values yield OTHER_NOT_ASSIGNED.
    private static PbUnicodeGenc lookupPart1(int code) {
        // The checks form a hand-balanced search tree. Each outer bound splits its parent range,
        // and the inner blocks must stay contiguous and must not overlap. If a range is moved or
        // widened, its parent's bounds must be changed too, or the affected codes silently fall
        // through to OTHER_NOT_ASSIGNED.
        if (code <= 357) {
            if (code <= 174) {
                if (code <= 44) {
                    if (code <= 35) {
                        // There is no lower bound check, so any negative code also lands here and
                        // is reported as OTHER_CONTROL rather than OTHER_NOT_ASSIGNED.
                        if (code <= 31) { // 0-31
                            return PbUnicodeGenc.OTHER_CONTROL;
                        } else if (code == 32) { // 32
                            return PbUnicodeGenc.SEPARATOR_SPACE;
                        } else if (code >= 33 && code <= 35) { // 33-35
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code >= 36 && code <= 40) {
                        if (code == 36) { // 36
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (code >= 37 && code <= 39) { // 37-39
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 40) { // 40
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (code >= 41 && code <= 43) {
                        if (code == 41) { // 41
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (code == 42) { // 42
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 43) { // 43
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code == 44) { // 44
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                } else if (code >= 45 && code <= 93) {
                    // Each leaf group tests at most three cases. A code that matches none of them
                    // returns nothing from the group and drops out to the final return.
                    if (code >= 45 && code <= 57) {
                        if (code == 45) { // 45
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (code >= 46 && code <= 47) { // 46-47
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 48 && code <= 57) { // 48-57
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    } else if (code >= 58 && code <= 64) {
                        if (code >= 58 && code <= 59) { // 58-59
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 60 && code <= 62) { // 60-62
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (code >= 63 && code <= 64) { // 63-64
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code >= 65 && code <= 92) {
                        // Only 65-90 counts as uppercase in this block. 91 and 92 are checked
                        // separately, so widening this range would swallow them.
                        if (code >= 65 && code <= 90) { // 65-90
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 91) { // 91
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (code == 92) { // 92
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code == 93) { // 93
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (code >= 94 && code <= 160) {
                    if (code >= 94 && code <= 96) {
                        if (code == 94) { // 94
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 95) { // 95
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        } else if (code == 96) { // 96
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (code >= 97 && code <= 124) {
                        // Lowercase letters here run 97-122. 123 and 124 follow as separate cases.
                        if (code >= 97 && code <= 122) { // 97-122
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 123) { // 123
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (code == 124) { // 124
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code >= 125 && code <= 159) {
                        if (code == 125) { // 125
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (code == 126) { // 126
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (code >= 127 && code <= 159) { // 127-159
                            return PbUnicodeGenc.OTHER_CONTROL;
                        }
                    } else if (code == 160) { // 160
                        // 160 is the only SEPARATOR_SPACE besides 32 in this method.
                        return PbUnicodeGenc.SEPARATOR_SPACE;
                    }
                } else if (code >= 161 && code <= 174) {
                    if (code >= 161 && code <= 167) {
                        if (code == 161) { // 161
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 162 && code <= 165) { // 162-165
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (code >= 166 && code <= 167) { // 166-167
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (code >= 168 && code <= 170) {
                        if (code == 168) { // 168
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 169) { // 169
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 170) { // 170
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 171 && code <= 173) {
                        if (code == 171) { // 171
                            return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
                        } else if (code == 172) { // 172
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (code == 173) { // 173
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (code == 174) { // 174
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                }
            } else if (code >= 175 && code <= 275) {
                if (code >= 175 && code <= 185) {
                    if (code >= 175 && code <= 177) {
                        if (code == 175) { // 175
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 176) { // 176
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 177) { // 177
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code >= 178 && code <= 181) {
                        if (code >= 178 && code <= 179) { // 178-179
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (code == 180) { // 180
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 181) { // 181
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 182 && code <= 184) {
                        if (code == 182) { // 182
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 183) { // 183
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 184) { // 184
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (code == 185) { // 185
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                } else if (code >= 186 && code <= 255) {
                    if (code >= 186 && code <= 190) {
                        if (code == 186) { // 186
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 187) { // 187
                            return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
                        } else if (code >= 188 && code <= 190) { // 188-190
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (code >= 191 && code <= 215) {
                        if (code == 191) { // 191
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 192 && code <= 214) { // 192-214
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 215) { // 215
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code >= 216 && code <= 247) {
                        if (code >= 216 && code <= 222) { // 216-222
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 223 && code <= 246) { // 223-246
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 247) { // 247
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code >= 248 && code <= 255) { // 248-255
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 256 && code <= 265) {
                    if (code >= 256 && code <= 258) {
                        if (code == 256) { // 256
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 257) { // 257
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 258) { // 258
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 259 && code <= 261) {
                        if (code == 259) { // 259
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 260) { // 260
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 261) { // 261
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 262 && code <= 264) {
                        if (code == 262) { // 262
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 263) { // 263
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 264) { // 264
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 265) { // 265
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 266 && code <= 275) {
                    if (code >= 266 && code <= 268) {
                        if (code == 266) { // 266
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 267) { // 267
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 268) { // 268
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 269 && code <= 271) {
                        if (code == 269) { // 269
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 270) { // 270
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 271) { // 271
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 272 && code <= 274) {
                        if (code == 272) { // 272
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 273) { // 273
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 274) { // 274
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 275) { // 275
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 276 && code <= 316) {
                if (code >= 276 && code <= 285) {
                    if (code >= 276 && code <= 278) {
                        if (code == 276) { // 276
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 277) { // 277
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 278) { // 278
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 279 && code <= 281) {
                        if (code == 279) { // 279
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 280) { // 280
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 281) { // 281
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 282 && code <= 284) {
                        if (code == 282) { // 282
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 283) { // 283
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 284) { // 284
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 285) { // 285
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 286 && code <= 295) {
                    if (code >= 286 && code <= 288) {
                        if (code == 286) { // 286
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 287) { // 287
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 288) { // 288
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 289 && code <= 291) {
                        if (code == 289) { // 289
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 290) { // 290
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 291) { // 291
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 292 && code <= 294) {
                        if (code == 292) { // 292
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 293) { // 293
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 294) { // 294
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 295) { // 295
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 296 && code <= 305) {
                    if (code >= 296 && code <= 298) {
                        if (code == 296) { // 296
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 297) { // 297
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 298) { // 298
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 299 && code <= 301) {
                        if (code == 299) { // 299
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 300) { // 300
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 301) { // 301
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 302 && code <= 304) {
                        if (code == 302) { // 302
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 303) { // 303
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 304) { // 304
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 305) { // 305
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 306 && code <= 316) {
                    if (code >= 306 && code <= 308) {
                        if (code == 306) { // 306
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 307) { // 307
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 308) { // 308
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 309 && code <= 312) {
                        if (code == 309) { // 309
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 310) { // 310
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 311 && code <= 312) { // 311-312
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 313 && code <= 315) {
                        if (code == 313) { // 313
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 314) { // 314
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 315) { // 315
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 316) { // 316
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 317 && code <= 357) {
                if (code >= 317 && code <= 326) {
                    if (code >= 317 && code <= 319) {
                        if (code == 317) { // 317
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 318) { // 318
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 319) { // 319
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 320 && code <= 322) {
                        if (code == 320) { // 320
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 321) { // 321
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 322) { // 322
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 323 && code <= 325) {
                        if (code == 323) { // 323
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 324) { // 324
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 325) { // 325
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 326) { // 326
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 327 && code <= 337) {
                    if (code >= 327 && code <= 330) {
                        if (code == 327) { // 327
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 328 && code <= 329) { // 328-329
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 330) { // 330
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 331 && code <= 333) {
                        if (code == 331) { // 331
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 332) { // 332
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 333) { // 333
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 334 && code <= 336) {
                        if (code == 334) { // 334
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 335) { // 335
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 336) { // 336
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 337) { // 337
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 338 && code <= 347) {
                    if (code >= 338 && code <= 340) {
                        if (code == 338) { // 338
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 339) { // 339
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 340) { // 340
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 341 && code <= 343) {
                        if (code == 341) { // 341
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 342) { // 342
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 343) { // 343
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 344 && code <= 346) {
                        if (code == 344) { // 344
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 345) { // 345
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 346) { // 346
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 347) { // 347
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 348 && code <= 357) {
                    if (code >= 348 && code <= 350) {
                        if (code == 348) { // 348
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 349) { // 349
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 350) { // 350
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 351 && code <= 353) {
                        if (code == 351) { // 351
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 352) { // 352
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 353) { // 353
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 354 && code <= 356) {
                        if (code == 354) { // 354
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 355) { // 355
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 356) { // 356
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 357) { // 357
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            }
        } else if (code >= 358 && code <= 551) {
            if (code >= 358 && code <= 414) {
                if (code >= 358 && code <= 367) {
                    if (code >= 358 && code <= 360) {
                        if (code == 358) { // 358
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 359) { // 359
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 360) { // 360
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 361 && code <= 363) {
                        if (code == 361) { // 361
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 362) { // 362
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 363) { // 363
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 364 && code <= 366) {
                        if (code == 364) { // 364
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 365) { // 365
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 366) { // 366
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 367) { // 367
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 368 && code <= 378) {
                    if (code >= 368 && code <= 370) {
                        if (code == 368) { // 368
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 369) { // 369
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 370) { // 370
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 371 && code <= 373) {
                        if (code == 371) { // 371
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 372) { // 372
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 373) { // 373
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 374 && code <= 377) {
                        if (code == 374) { // 374
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 375) { // 375
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 376 && code <= 377) { // 376-377
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 378) { // 378
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 379 && code <= 392) {
                    if (code >= 379 && code <= 381) {
                        if (code == 379) { // 379
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 380) { // 380
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 381) { // 381
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 382 && code <= 387) {
                        if (code >= 382 && code <= 384) { // 382-384
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 385 && code <= 386) { // 385-386
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 387) { // 387
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 388 && code <= 391) {
                        if (code == 388) { // 388
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 389) { // 389
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 390 && code <= 391) { // 390-391
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 392) { // 392
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 393 && code <= 414) {
                    if (code >= 393 && code <= 401) {
                        if (code >= 393 && code <= 395) { // 393-395
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 396 && code <= 397) { // 396-397
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 398 && code <= 401) { // 398-401
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 402 && code <= 405) {
                        if (code == 402) { // 402
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 403 && code <= 404) { // 403-404
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 405) { // 405
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 406 && code <= 413) {
                        if (code >= 406 && code <= 408) { // 406-408
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 409 && code <= 411) { // 409-411
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 412 && code <= 413) { // 412-413
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 414) { // 414
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 415 && code <= 467) {
                if (code >= 415 && code <= 427) {
                    if (code >= 415 && code <= 418) {
                        if (code >= 415 && code <= 416) { // 415-416
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 417) { // 417
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 418) { // 418
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 419 && code <= 421) {
                        if (code == 419) { // 419
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 420) { // 420
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 421) { // 421
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 422 && code <= 425) {
                        if (code >= 422 && code <= 423) { // 422-423
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 424) { // 424
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 425) { // 425
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 426 && code <= 427) { // 426-427
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 428 && code <= 442) {
                    if (code >= 428 && code <= 431) {
                        if (code == 428) { // 428
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 429) { // 429
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 430 && code <= 431) { // 430-431
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 432 && code <= 436) {
                        if (code == 432) { // 432
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 433 && code <= 435) { // 433-435
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 436) { // 436
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 437 && code <= 440) {
                        if (code == 437) { // 437
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 438) { // 438
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 439 && code <= 440) { // 439-440
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 441 && code <= 442) { // 441-442
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 443 && code <= 457) {
                    if (code >= 443 && code <= 447) {
                        // 443 is the first LETTER_OTHER in this method. 448-451 follow as a second
                        // run.
                        if (code == 443) { // 443
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 444) { // 444
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 445 && code <= 447) { // 445-447
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 448 && code <= 453) {
                        if (code >= 448 && code <= 451) { // 448-451
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 452) { // 452
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 453) { // 453
                            // LETTER_TITLECASE appears only as single codes: 453, 456, 459 and
                            // 498.
                            return PbUnicodeGenc.LETTER_TITLECASE;
                        }
                    } else if (code >= 454 && code <= 456) {
                        if (code == 454) { // 454
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 455) { // 455
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 456) { // 456
                            return PbUnicodeGenc.LETTER_TITLECASE;
                        }
                    } else if (code == 457) { // 457
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 458 && code <= 467) {
                    if (code >= 458 && code <= 460) {
                        if (code == 458) { // 458
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 459) { // 459
                            return PbUnicodeGenc.LETTER_TITLECASE;
                        } else if (code == 460) { // 460
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 461 && code <= 463) {
                        if (code == 461) { // 461
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 462) { // 462
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 463) { // 463
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 464 && code <= 466) {
                        if (code == 464) { // 464
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 465) { // 465
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 466) { // 466
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 467) { // 467
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (code >= 468 && code <= 511) {
                if (code >= 468 && code <= 478) {
                    if (code >= 468 && code <= 470) {
                        if (code == 468) { // 468
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 469) { // 469
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 470) { // 470
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 471 && code <= 473) {
                        if (code == 471) { // 471
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 472) { // 472
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 473) { // 473
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 474 && code <= 477) {
                        if (code == 474) { // 474
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 475) { // 475
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 476 && code <= 477) { // 476-477
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 478) { // 478
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 479 && code <= 488) {
                    if (code >= 479 && code <= 481) {
                        if (code == 479) { // 479
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 480) { // 480
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 481) { // 481
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 482 && code <= 484) {
                        if (code == 482) { // 482
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 483) { // 483
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 484) { // 484
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 485 && code <= 487) {
                        if (code == 485) { // 485
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 486) { // 486
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 487) { // 487
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 488) { // 488
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 489 && code <= 499) {
                    if (code >= 489 && code <= 491) {
                        if (code == 489) { // 489
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 490) { // 490
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 491) { // 491
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 492 && code <= 494) {
                        if (code == 492) { // 492
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 493) { // 493
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 494) { // 494
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 495 && code <= 498) {
                        if (code >= 495 && code <= 496) { // 495-496
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 497) { // 497
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 498) { // 498
                            return PbUnicodeGenc.LETTER_TITLECASE;
                        }
                    } else if (code == 499) { // 499
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 500 && code <= 511) {
                    if (code >= 500 && code <= 504) {
                        if (code == 500) { // 500
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 501) { // 501
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 502 && code <= 504) { // 502-504
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 505 && code <= 507) {
                        if (code == 505) { // 505
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 506) { // 506
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 507) { // 507
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 508 && code <= 510) {
                        if (code == 508) { // 508
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 509) { // 509
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 510) { // 510
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 511) { // 511
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 512 && code <= 551) {
                if (code >= 512 && code <= 521) {
                    if (code >= 512 && code <= 514) {
                        if (code == 512) { // 512
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 513) { // 513
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 514) { // 514
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 515 && code <= 517) {
                        if (code == 515) { // 515
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 516) { // 516
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 517) { // 517
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 518 && code <= 520) {
                        if (code == 518) { // 518
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 519) { // 519
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 520) { // 520
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 521) { // 521
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 522 && code <= 531) {
                    if (code >= 522 && code <= 524) {
                        if (code == 522) { // 522
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 523) { // 523
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 524) { // 524
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 525 && code <= 527) {
                        if (code == 525) { // 525
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 526) { // 526
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 527) { // 527
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 528 && code <= 530) {
                        if (code == 528) { // 528
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 529) { // 529
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 530) { // 530
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 531) { // 531
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 532 && code <= 541) {
                    if (code >= 532 && code <= 534) {
                        if (code == 532) { // 532
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 533) { // 533
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 534) { // 534
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 535 && code <= 537) {
                        if (code == 535) { // 535
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 536) { // 536
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 537) { // 537
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 538 && code <= 540) {
                        if (code == 538) { // 538
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 539) { // 539
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 540) { // 540
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 541) { // 541
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 542 && code <= 551) {
                    if (code >= 542 && code <= 544) {
                        if (code == 542) { // 542
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 543) { // 543
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 544) { // 544
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 545 && code <= 547) {
                        if (code == 545) { // 545
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 546) { // 546
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 547) { // 547
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 548 && code <= 550) {
                        if (code == 548) { // 548
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 549) { // 549
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 550) { // 550
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 551) { // 551
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            }
        } else if (code >= 552 && code <= 1185) {
            if (code >= 552 && code <= 767) {
                if (code >= 552 && code <= 561) {
                    if (code >= 552 && code <= 554) {
                        if (code == 552) { // 552
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 553) { // 553
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 554) { // 554
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 555 && code <= 557) {
                        if (code == 555) { // 555
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 556) { // 556
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 557) { // 557
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 558 && code <= 560) {
                        if (code == 558) { // 558
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 559) { // 559
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 560) { // 560
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 561) { // 561
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 562 && code <= 583) {
                    if (code >= 562 && code <= 571) {
                        if (code == 562) { // 562
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 563 && code <= 569) { // 563-569
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 570 && code <= 571) { // 570-571
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 572 && code <= 576) {
                        if (code == 572) { // 572
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 573 && code <= 574) { // 573-574
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 575 && code <= 576) { // 575-576
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 577 && code <= 582) {
                        if (code == 577) { // 577
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 578) { // 578
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 579 && code <= 582) { // 579-582
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 583) { // 583
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 584 && code <= 687) {
                    if (code >= 584 && code <= 586) {
                        if (code == 584) { // 584
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 585) { // 585
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 586) { // 586
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 587 && code <= 589) {
                        if (code == 587) { // 587
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 588) { // 588
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 589) { // 589
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 590 && code <= 660) {
                        if (code == 590) { // 590
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 591 && code <= 659) { // 591-659
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 660) { // 660
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (code >= 661 && code <= 687) { // 661-687
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 688 && code <= 767) {
                    if (code >= 688 && code <= 721) {
                        // 688-767 mixes LETTER_MODIFIER and SYMBOL_MODIFIER in short runs. The
                        // order of these sub-ranges decides which category a code gets.
                        if (code >= 688 && code <= 705) { // 688-705
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 706 && code <= 709) { // 706-709
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code >= 710 && code <= 721) { // 710-721
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (code >= 722 && code <= 747) {
                        if (code >= 722 && code <= 735) { // 722-735
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code >= 736 && code <= 740) { // 736-740
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 741 && code <= 747) { // 741-747
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (code >= 748 && code <= 750) {
                        if (code == 748) { // 748
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code == 749) { // 749
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 750) { // 750
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (code >= 751 && code <= 767) { // 751-767
                        return PbUnicodeGenc.SYMBOL_MODIFIER;
                    }
                }
            } else if (code >= 768 && code <= 997) {
                if (code >= 768 && code <= 890) {
                    if (code >= 768 && code <= 881) {
                        // 768-879 is one block of MARK_NONSPACING.
                        if (code >= 768 && code <= 879) { // 768-879
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 880) { // 880
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 881) { // 881
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 882 && code <= 884) {
                        if (code == 882) { // 882
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 883) { // 883
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 884) { // 884
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (code >= 885 && code <= 887) {
                        if (code == 885) { // 885
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (code == 886) { // 886
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 887) { // 887
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 890) { // 890
                        return PbUnicodeGenc.LETTER_MODIFIER;
                    }
                } else if (code >= 891 && code <= 929) {
                    if (code >= 891 && code <= 901) {
                        if (code >= 891 && code <= 893) { // 891-893
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 894) { // 894
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 900 && code <= 901) { // 900-901
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (code >= 902 && code <= 906) {
                        if (code == 902) { // 902
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 903) { // 903
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 904 && code <= 906) { // 904-906
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 908 && code <= 912) {
                        if (code == 908) { // 908
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 910 && code <= 911) { // 910-911
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 912) { // 912
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 913 && code <= 929) { // 913-929
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 931 && code <= 987) {
                    if (code >= 931 && code <= 975) {
                        if (code >= 931 && code <= 939) { // 931-939
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 940 && code <= 974) { // 940-974
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 975) { // 975
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 976 && code <= 983) {
                        if (code >= 976 && code <= 977) { // 976-977
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 978 && code <= 980) { // 978-980
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 981 && code <= 983) { // 981-983
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 984 && code <= 986) {
                        if (code == 984) { // 984
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 985) { // 985
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 986) { // 986
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 987) { // 987
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 988 && code <= 997) {
                    if (code >= 988 && code <= 990) {
                        if (code == 988) { // 988
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 989) { // 989
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 990) { // 990
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 991 && code <= 993) {
                        if (code == 991) { // 991
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 992) { // 992
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 993) { // 993
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 994 && code <= 996) {
                        if (code == 994) { // 994
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 995) { // 995
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 996) { // 996
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 997) { // 997
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 998 && code <= 1140) {
                if (code >= 998 && code <= 1011) {
                    if (code >= 998 && code <= 1000) {
                        if (code == 998) { // 998
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 999) { // 999
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1000) { // 1000
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1001 && code <= 1003) {
                        if (code == 1001) { // 1001
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1002) { // 1002
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1003) { // 1003
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1004 && code <= 1006) {
                        if (code == 1004) { // 1004
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1005) { // 1005
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1006) { // 1006
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1007 && code <= 1011) { // 1007-1011
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1012 && code <= 1120) {
                    if (code >= 1012 && code <= 1014) {
                        if (code == 1012) { // 1012
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1013) { // 1013
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1014) { // 1014
                            // 1014 breaks the letter run with SYMBOL_MATH. It must stay between
                            // the 1013 lowercase case and the 1015 uppercase case.
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (code >= 1015 && code <= 1018) {
                        if (code == 1015) { // 1015
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1016) { // 1016
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 1017 && code <= 1018) { // 1017-1018
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1019 && code <= 1119) {
                        if (code >= 1019 && code <= 1020) { // 1019-1020
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 1021 && code <= 1071) { // 1021-1071
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 1072 && code <= 1119) { // 1072-1119
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 1120) { // 1120
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 1121 && code <= 1130) {
                    if (code >= 1121 && code <= 1123) {
                        if (code == 1121) { // 1121
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1122) { // 1122
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1123) { // 1123
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1124 && code <= 1126) {
                        if (code == 1124) { // 1124
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1125) { // 1125
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1126) { // 1126
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1127 && code <= 1129) {
                        if (code == 1127) { // 1127
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1128) { // 1128
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1129) { // 1129
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 1130) { // 1130
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 1131 && code <= 1140) {
                    if (code >= 1131 && code <= 1133) {
                        if (code == 1131) { // 1131
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1132) { // 1132
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1133) { // 1133
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1134 && code <= 1136) {
                        if (code == 1134) { // 1134
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1135) { // 1135
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1136) { // 1136
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1137 && code <= 1139) {
                        if (code == 1137) { // 1137
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1138) { // 1138
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1139) { // 1139
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 1140) { // 1140
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (code >= 1141 && code <= 1185) {
                if (code >= 1141 && code <= 1150) {
                    if (code >= 1141 && code <= 1143) {
                        if (code == 1141) { // 1141
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1142) { // 1142
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1143) { // 1143
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1144 && code <= 1146) {
                        if (code == 1144) { // 1144
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1145) { // 1145
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1146) { // 1146
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1147 && code <= 1149) {
                        if (code == 1147) { // 1147
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1148) { // 1148
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1149) { // 1149
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code == 1150) { // 1150
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (code >= 1151 && code <= 1165) {
                    if (code >= 1151 && code <= 1153) {
                        if (code == 1151) { // 1151
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1152) { // 1152
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1153) { // 1153
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1154 && code <= 1161) {
                        // 1154-1161 break the letter run with SYMBOL_OTHER, MARK_NONSPACING and
                        // MARK_ENCLOSING.
                        if (code == 1154) { // 1154
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 1155 && code <= 1159) { // 1155-1159
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 1160 && code <= 1161) { // 1160-1161
                            return PbUnicodeGenc.MARK_ENCLOSING;
                        }
                    } else if (code >= 1162 && code <= 1164) {
                        if (code == 1162) { // 1162
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1163) { // 1163
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1164) { // 1164
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1165) { // 1165
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1166 && code <= 1175) {
                    if (code >= 1166 && code <= 1168) {
                        if (code == 1166) { // 1166
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1167) { // 1167
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1168) { // 1168
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1169 && code <= 1171) {
                        if (code == 1169) { // 1169
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1170) { // 1170
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1171) { // 1171
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1172 && code <= 1174) {
                        if (code == 1172) { // 1172
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1173) { // 1173
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1174) { // 1174
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1175) { // 1175
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1176 && code <= 1185) {
                    if (code >= 1176 && code <= 1178) {
                        if (code == 1176) { // 1176
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1177) { // 1177
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1178) { // 1178
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1179 && code <= 1181) {
                        if (code == 1179) { // 1179
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1180) { // 1180
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1181) { // 1181
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1182 && code <= 1184) {
                        if (code == 1182) { // 1182
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1183) { // 1183
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1184) { // 1184
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1185) { // 1185
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            }
        } else if (code >= 1186 && code <= 1600) {
            if (code >= 1186 && code <= 1226) {
                if (code >= 1186 && code <= 1195) {
                    if (code >= 1186 && code <= 1188) {
                        if (code == 1186) { // 1186
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1187) { // 1187
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1188) { // 1188
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1189 && code <= 1191) {
                        if (code == 1189) { // 1189
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1190) { // 1190
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1191) { // 1191
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1192 && code <= 1194) {
                        if (code == 1192) { // 1192
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1193) { // 1193
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1194) { // 1194
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1195) { // 1195
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1196 && code <= 1205) {
                    if (code >= 1196 && code <= 1198) {
                        if (code == 1196) { // 1196
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1197) { // 1197
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1198) { // 1198
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1199 && code <= 1201) {
                        if (code == 1199) { // 1199
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1200) { // 1200
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1201) { // 1201
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1202 && code <= 1204) {
                        if (code == 1202) { // 1202
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1203) { // 1203
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1204) { // 1204
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1205) { // 1205
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1206 && code <= 1215) {
                    if (code >= 1206 && code <= 1208) {
                        if (code == 1206) { // 1206
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1207) { // 1207
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1208) { // 1208
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1209 && code <= 1211) {
                        if (code == 1209) { // 1209
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1210) { // 1210
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1211) { // 1211
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1212 && code <= 1214) {
                        if (code == 1212) { // 1212
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1213) { // 1213
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1214) { // 1214
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1215) { // 1215
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1216 && code <= 1226) {
                    if (code >= 1216 && code <= 1219) {
                        if (code >= 1216 && code <= 1217) { // 1216-1217
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1218) { // 1218
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1219) { // 1219
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1220 && code <= 1222) {
                        if (code == 1220) { // 1220
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1221) { // 1221
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1222) { // 1222
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1223 && code <= 1225) {
                        if (code == 1223) { // 1223
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1224) { // 1224
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1225) { // 1225
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1226) { // 1226
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 1227 && code <= 1267) {
                if (code >= 1227 && code <= 1237) {
                    if (code >= 1227 && code <= 1229) {
                        if (code == 1227) { // 1227
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1228) { // 1228
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1229) { // 1229
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1230 && code <= 1233) {
                        if (code >= 1230 && code <= 1231) { // 1230-1231
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1232) { // 1232
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1233) { // 1233
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1234 && code <= 1236) {
                        if (code == 1234) { // 1234
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1235) { // 1235
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1236) { // 1236
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1237) { // 1237
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1238 && code <= 1247) {
                    if (code >= 1238 && code <= 1240) {
                        if (code == 1238) { // 1238
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1239) { // 1239
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1240) { // 1240
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1241 && code <= 1243) {
                        if (code == 1241) { // 1241
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1242) { // 1242
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1243) { // 1243
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1244 && code <= 1246) {
                        if (code == 1244) { // 1244
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1245) { // 1245
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1246) { // 1246
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1247) { // 1247
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1248 && code <= 1257) {
                    if (code >= 1248 && code <= 1250) {
                        if (code == 1248) { // 1248
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1249) { // 1249
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1250) { // 1250
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1251 && code <= 1253) {
                        if (code == 1251) { // 1251
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1252) { // 1252
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1253) { // 1253
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1254 && code <= 1256) {
                        if (code == 1254) { // 1254
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1255) { // 1255
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1256) { // 1256
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1257) { // 1257
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1258 && code <= 1267) {
                    if (code >= 1258 && code <= 1260) {
                        if (code == 1258) { // 1258
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1259) { // 1259
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1260) { // 1260
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1261 && code <= 1263) {
                        if (code == 1261) { // 1261
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1262) { // 1262
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1263) { // 1263
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1264 && code <= 1266) {
                        if (code == 1264) { // 1264
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1265) { // 1265
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1266) { // 1266
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1267) { // 1267
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 1268 && code <= 1307) {
                if (code >= 1268 && code <= 1277) {
                    if (code >= 1268 && code <= 1270) {
                        if (code == 1268) { // 1268
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1269) { // 1269
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1270) { // 1270
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1271 && code <= 1273) {
                        if (code == 1271) { // 1271
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1272) { // 1272
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1273) { // 1273
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1274 && code <= 1276) {
                        if (code == 1274) { // 1274
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1275) { // 1275
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1276) { // 1276
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1277) { // 1277
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1278 && code <= 1287) {
                    if (code >= 1278 && code <= 1280) {
                        if (code == 1278) { // 1278
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1279) { // 1279
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1280) { // 1280
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1281 && code <= 1283) {
                        if (code == 1281) { // 1281
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1282) { // 1282
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1283) { // 1283
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1284 && code <= 1286) {
                        if (code == 1284) { // 1284
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1285) { // 1285
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1286) { // 1286
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1287) { // 1287
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1288 && code <= 1297) {
                    if (code >= 1288 && code <= 1290) {
                        if (code == 1288) { // 1288
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1289) { // 1289
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1290) { // 1290
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1291 && code <= 1293) {
                        if (code == 1291) { // 1291
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1292) { // 1292
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1293) { // 1293
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1294 && code <= 1296) {
                        if (code == 1294) { // 1294
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1295) { // 1295
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1296) { // 1296
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1297) { // 1297
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1298 && code <= 1307) {
                    if (code >= 1298 && code <= 1300) {
                        if (code == 1298) { // 1298
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1299) { // 1299
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1300) { // 1300
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1301 && code <= 1303) {
                        if (code == 1301) { // 1301
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1302) { // 1302
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1303) { // 1303
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1304 && code <= 1306) {
                        if (code == 1304) { // 1304
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1305) { // 1305
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1306) { // 1306
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1307) { // 1307
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (code >= 1308 && code <= 1600) {
                // This group ends at 1317 and the next starts at 1329, so 1318-1328 return
                // OTHER_NOT_ASSIGNED.
                if (code >= 1308 && code <= 1317) {
                    if (code >= 1308 && code <= 1310) {
                        if (code == 1308) { // 1308
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1309) { // 1309
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1310) { // 1310
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code >= 1311 && code <= 1313) {
                        if (code == 1311) { // 1311
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1312) { // 1312
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1313) { // 1313
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (code >= 1314 && code <= 1316) {
                        if (code == 1314) { // 1314
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1315) { // 1315
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1316) { // 1316
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (code == 1317) { // 1317
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (code >= 1329 && code <= 1472) {
                    if (code >= 1329 && code <= 1375) {
                        // 1367-1368 are skipped between these cases, and 1376 is skipped before
                        // the next group. All three fall through.
                        if (code >= 1329 && code <= 1366) { // 1329-1366
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 1369) { // 1369
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 1370 && code <= 1375) { // 1370-1375
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code >= 1377 && code <= 1418) {
                        // 1416 and 1419-1424 are not listed and fall through to
                        // OTHER_NOT_ASSIGNED.
                        if (code >= 1377 && code <= 1415) { // 1377-1415
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 1417) { // 1417
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 1418) { // 1418
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        }
                    } else if (code >= 1425 && code <= 1471) {
                        if (code >= 1425 && code <= 1469) { // 1425-1469
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 1470) { // 1470
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (code == 1471) { // 1471
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (code == 1472) { // 1472
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                } else if (code >= 1473 && code <= 1544) {
                    if (code >= 1473 && code <= 1477) {
                        if (code >= 1473 && code <= 1474) { // 1473-1474
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 1475) { // 1475
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 1476 && code <= 1477) { // 1476-1477
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (code >= 1478 && code <= 1514) {
                        if (code == 1478) { // 1478
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 1479) { // 1479
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 1488 && code <= 1514) { // 1488-1514
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (code >= 1520 && code <= 1539) {
                        // 1515-1519 before this group, 1525-1535 inside it, and 1540-1541 after it
                        // all fall through to OTHER_NOT_ASSIGNED.
                        if (code >= 1520 && code <= 1522) { // 1520-1522
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 1523 && code <= 1524) { // 1523-1524
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 1536 && code <= 1539) { // 1536-1539
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (code >= 1542 && code <= 1544) { // 1542-1544
                        return PbUnicodeGenc.SYMBOL_MATH;
                    }
                } else if (code >= 1545 && code <= 1600) {
                    if (code >= 1545 && code <= 1549) {
                        if (code >= 1545 && code <= 1546) { // 1545-1546
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 1547) { // 1547
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (code >= 1548 && code <= 1549) { // 1548-1549
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code >= 1550 && code <= 1563) {
                        if (code >= 1550 && code <= 1551) { // 1550-1551
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 1552 && code <= 1562) { // 1552-1562
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 1563) { // 1563
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (code >= 1566 && code <= 1600) {
                        if (code >= 1566 && code <= 1567) { // 1566-1567
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 1569 && code <= 1599) { // 1569-1599
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 1600) { // 1600
                            // 1600 is the highest code tested here. Every larger code, like every
                            // gap above, ends at the final return.
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    }
                }
            }
        }
        // This is reached for codes above 1600 and for any code in a gap that no leaf case covers.
        // It is never reached for negative codes, which return OTHER_CONTROL at the top.
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }

    // General category of code points 1601-7784, in the form of lookupPart1. The ranges come from
    // the Unicode character database of the Java runtime (Character.getType), which may be a later
    // Unicode version than the one of the other parts; unlisted values yield OTHER_NOT_ASSIGNED.
    private static PbUnicodeGenc lookupPart2(int code) {
        // Each outer test brackets the union of its inner tests; a leaf group tests at most three
        // cases. A code in a gap matches no leaf and drops out to the final return.
        if (code >= 1601 && code <= 2913) {
            if (code >= 1601 && code <= 2083) {
                if (code >= 1601 && code <= 1757) {
                    if (code >= 1601 && code <= 1645) {
                        if (code >= 1601 && code <= 1631) {
                            if (code >= 1601 && code <= 1610) { // 1601-1610
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 1611 && code <= 1631) { // 1611-1631
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 1632 && code <= 1645) {
                            if (code >= 1632 && code <= 1641) { // 1632-1641
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 1642 && code <= 1645) { // 1642-1645
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 1646 && code <= 1748) {
                        if (code >= 1646 && code <= 1648) {
                            if (code >= 1646 && code <= 1647) { // 1646-1647
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 1648) { // 1648
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 1649 && code <= 1748) {
                            if (code >= 1649 && code <= 1747) { // 1649-1747
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 1748) { // 1748
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 1749 && code <= 1757) {
                        if (code == 1749) { // 1749
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 1750 && code <= 1756) { // 1750-1756
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 1757) { // 1757
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    }
                } else if (code >= 1758 && code <= 1791) {
                    if (code >= 1758 && code <= 1768) {
                        if (code >= 1758 && code <= 1764) {
                            if (code == 1758) { // 1758
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 1759 && code <= 1764) { // 1759-1764
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 1765 && code <= 1768) {
                            if (code >= 1765 && code <= 1766) { // 1765-1766
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code >= 1767 && code <= 1768) { // 1767-1768
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 1769 && code <= 1785) {
                        if (code >= 1769 && code <= 1773) {
                            if (code == 1769) { // 1769
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 1770 && code <= 1773) { // 1770-1773
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 1774 && code <= 1785) {
                            if (code >= 1774 && code <= 1775) { // 1774-1775
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 1776 && code <= 1785) { // 1776-1785
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        }
                    } else if (code >= 1786 && code <= 1791) {
                        if (code >= 1786 && code <= 1788) { // 1786-1788
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 1789 && code <= 1790) { // 1789-1790
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 1791) { // 1791
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 1792 && code <= 2026) {
                    if (code >= 1792 && code <= 1809) {
                        if (code >= 1792 && code <= 1807) {
                            if (code >= 1792 && code <= 1805) { // 1792-1805
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code == 1807) { // 1807
                                return PbUnicodeGenc.OTHER_FORMAT;
                            }
                        } else if (code >= 1808 && code <= 1809) {
                            if (code == 1808) { // 1808
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 1809) { // 1809
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 1810 && code <= 1968) {
                        if (code >= 1810 && code <= 1866) {
                            if (code >= 1810 && code <= 1839) { // 1810-1839
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 1840 && code <= 1866) { // 1840-1866
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 1869 && code <= 1968) {
                            if (code >= 1869 && code <= 1957) { // 1869-1957
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 1958 && code <= 1968) { // 1958-1968
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 1969 && code <= 2026) {
                        if (code == 1969) { // 1969
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 1984 && code <= 1993) { // 1984-1993
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (code >= 1994 && code <= 2026) { // 1994-2026
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 2027 && code <= 2083) {
                    if (code >= 2027 && code <= 2041) {
                        if (code >= 2027 && code <= 2037) {
                            if (code >= 2027 && code <= 2035) { // 2027-2035
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2036 && code <= 2037) { // 2036-2037
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        } else if (code >= 2038 && code <= 2041) {
                            if (code == 2038) { // 2038
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 2039 && code <= 2041) { // 2039-2041
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 2042 && code <= 2069) {
                        if (code >= 2042 && code <= 2045) {
                            if (code == 2042) { // 2042
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code == 2045) { // 2045
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2046 && code <= 2069) {
                            if (code >= 2046 && code <= 2047) { // 2046-2047
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            } else if (code >= 2048 && code <= 2069) { // 2048-2069
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2070 && code <= 2083) {
                        if (code >= 2070 && code <= 2073) { // 2070-2073
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2074) { // 2074
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 2075 && code <= 2083) { // 2075-2083
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                }
            } else if (code >= 2084 && code <= 2493) {
                if (code >= 2084 && code <= 2247) {
                    if (code >= 2084 && code <= 2093) {
                        if (code >= 2084 && code <= 2087) {
                            if (code == 2084) { // 2084
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code >= 2085 && code <= 2087) { // 2085-2087
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2088 && code <= 2093) {
                            if (code == 2088) { // 2088
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code >= 2089 && code <= 2093) { // 2089-2093
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 2096 && code <= 2142) {
                        if (code >= 2096 && code <= 2136) {
                            if (code >= 2096 && code <= 2110) { // 2096-2110
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 2112 && code <= 2136) { // 2112-2136
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2137 && code <= 2142) {
                            if (code >= 2137 && code <= 2139) { // 2137-2139
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 2142) { // 2142
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 2144 && code <= 2247) {
                        if (code >= 2144 && code <= 2154) { // 2144-2154
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2208 && code <= 2228) { // 2208-2228
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2230 && code <= 2247) { // 2230-2247
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 2259 && code <= 2376) {
                    if (code >= 2259 && code <= 2307) {
                        if (code >= 2259 && code <= 2274) {
                            if (code >= 2259 && code <= 2273) { // 2259-2273
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 2274) { // 2274
                                return PbUnicodeGenc.OTHER_FORMAT;
                            }
                        } else if (code >= 2275 && code <= 2307) {
                            if (code >= 2275 && code <= 2306) { // 2275-2306
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 2307) { // 2307
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 2308 && code <= 2364) {
                        if (code >= 2308 && code <= 2362) {
                            if (code >= 2308 && code <= 2361) { // 2308-2361
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 2362) { // 2362
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2363 && code <= 2364) {
                            if (code == 2363) { // 2363
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 2364) { // 2364
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 2365 && code <= 2376) {
                        if (code == 2365) { // 2365
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2366 && code <= 2368) { // 2366-2368
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 2369 && code <= 2376) { // 2369-2376
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 2377 && code <= 2417) {
                    if (code >= 2377 && code <= 2384) {
                        if (code >= 2377 && code <= 2381) {
                            if (code >= 2377 && code <= 2380) { // 2377-2380
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 2381) { // 2381
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2382 && code <= 2384) {
                            if (code >= 2382 && code <= 2383) { // 2382-2383
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 2384) { // 2384
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2385 && code <= 2405) {
                        if (code >= 2385 && code <= 2401) {
                            if (code >= 2385 && code <= 2391) { // 2385-2391
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2392 && code <= 2401) { // 2392-2401
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2402 && code <= 2405) {
                            if (code >= 2402 && code <= 2403) { // 2402-2403
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2404 && code <= 2405) { // 2404-2405
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 2406 && code <= 2417) {
                        if (code >= 2406 && code <= 2415) { // 2406-2415
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (code == 2416) { // 2416
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code == 2417) { // 2417
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    }
                } else if (code >= 2418 && code <= 2493) {
                    if (code >= 2418 && code <= 2444) {
                        if (code >= 2418 && code <= 2433) {
                            if (code >= 2418 && code <= 2432) { // 2418-2432
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 2433) { // 2433
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2434 && code <= 2444) {
                            if (code >= 2434 && code <= 2435) { // 2434-2435
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 2437 && code <= 2444) { // 2437-2444
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2447 && code <= 2482) {
                        if (code >= 2447 && code <= 2472) {
                            if (code >= 2447 && code <= 2448) { // 2447-2448
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2451 && code <= 2472) { // 2451-2472
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2474 && code <= 2482) {
                            if (code >= 2474 && code <= 2480) { // 2474-2480
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 2482) { // 2482
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2486 && code <= 2493) {
                        if (code >= 2486 && code <= 2489) { // 2486-2489
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 2492) { // 2492
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2493) { // 2493
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 2494 && code <= 2701) {
                if (code >= 2494 && code <= 2543) {
                    if (code >= 2494 && code <= 2508) {
                        if (code >= 2494 && code <= 2500) {
                            if (code >= 2494 && code <= 2496) { // 2494-2496
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 2497 && code <= 2500) { // 2497-2500
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2503 && code <= 2508) {
                            if (code >= 2503 && code <= 2504) { // 2503-2504
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 2507 && code <= 2508) { // 2507-2508
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 2509 && code <= 2525) {
                        if (code >= 2509 && code <= 2510) {
                            if (code == 2509) { // 2509
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 2510) { // 2510
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2519 && code <= 2525) {
                            if (code == 2519) { // 2519
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 2524 && code <= 2525) { // 2524-2525
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2527 && code <= 2543) {
                        if (code >= 2527 && code <= 2529) { // 2527-2529
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2530 && code <= 2531) { // 2530-2531
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2534 && code <= 2543) { // 2534-2543
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    }
                } else if (code >= 2544 && code <= 2570) {
                    if (code >= 2544 && code <= 2554) {
                        if (code >= 2544 && code <= 2547) {
                            if (code >= 2544 && code <= 2545) { // 2544-2545
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2546 && code <= 2547) { // 2546-2547
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            }
                        } else if (code >= 2548 && code <= 2554) {
                            if (code >= 2548 && code <= 2553) { // 2548-2553
                                return PbUnicodeGenc.NUMBER_OTHER;
                            } else if (code == 2554) { // 2554
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            }
                        }
                    } else if (code >= 2555 && code <= 2558) {
                        if (code >= 2555 && code <= 2556) {
                            if (code == 2555) { // 2555
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            } else if (code == 2556) { // 2556
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2557 && code <= 2558) {
                            if (code == 2557) { // 2557
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code == 2558) { // 2558
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 2561 && code <= 2570) {
                        if (code >= 2561 && code <= 2562) { // 2561-2562
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2563) { // 2563
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 2565 && code <= 2570) { // 2565-2570
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 2575 && code <= 2637) {
                    if (code >= 2575 && code <= 2611) {
                        if (code >= 2575 && code <= 2600) {
                            if (code >= 2575 && code <= 2576) { // 2575-2576
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2579 && code <= 2600) { // 2579-2600
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2602 && code <= 2611) {
                            if (code >= 2602 && code <= 2608) { // 2602-2608
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2610 && code <= 2611) { // 2610-2611
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2613 && code <= 2624) {
                        if (code >= 2613 && code <= 2617) {
                            if (code >= 2613 && code <= 2614) { // 2613-2614
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2616 && code <= 2617) { // 2616-2617
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2620 && code <= 2624) {
                            if (code == 2620) { // 2620
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2622 && code <= 2624) { // 2622-2624
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 2625 && code <= 2637) {
                        if (code >= 2625 && code <= 2626) { // 2625-2626
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2631 && code <= 2632) { // 2631-2632
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2635 && code <= 2637) { // 2635-2637
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 2641 && code <= 2701) {
                    if (code >= 2641 && code <= 2671) {
                        if (code >= 2641 && code <= 2652) {
                            if (code == 2641) { // 2641
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2649 && code <= 2652) { // 2649-2652
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2654 && code <= 2671) {
                            if (code == 2654) { // 2654
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2662 && code <= 2671) { // 2662-2671
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        }
                    } else if (code >= 2672 && code <= 2678) {
                        if (code >= 2672 && code <= 2676) {
                            if (code >= 2672 && code <= 2673) { // 2672-2673
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2674 && code <= 2676) { // 2674-2676
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2677 && code <= 2678) {
                            if (code == 2677) { // 2677
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 2678) { // 2678
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 2689 && code <= 2701) {
                        if (code >= 2689 && code <= 2690) { // 2689-2690
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2691) { // 2691
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 2693 && code <= 2701) { // 2693-2701
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 2703 && code <= 2913) {
                if (code >= 2703 && code <= 2761) {
                    if (code >= 2703 && code <= 2739) {
                        if (code >= 2703 && code <= 2728) {
                            if (code >= 2703 && code <= 2705) { // 2703-2705
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2707 && code <= 2728) { // 2707-2728
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2730 && code <= 2739) {
                            if (code >= 2730 && code <= 2736) { // 2730-2736
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2738 && code <= 2739) { // 2738-2739
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2741 && code <= 2752) {
                        if (code >= 2741 && code <= 2748) {
                            if (code >= 2741 && code <= 2745) { // 2741-2745
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 2748) { // 2748
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2749 && code <= 2752) {
                            if (code == 2749) { // 2749
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2750 && code <= 2752) { // 2750-2752
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 2753 && code <= 2761) {
                        if (code >= 2753 && code <= 2757) { // 2753-2757
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2759 && code <= 2760) { // 2759-2760
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2761) { // 2761
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 2763 && code <= 2817) {
                    if (code >= 2763 && code <= 2785) {
                        if (code >= 2763 && code <= 2765) {
                            if (code >= 2763 && code <= 2764) { // 2763-2764
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 2765) { // 2765
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2768 && code <= 2785) {
                            if (code == 2768) { // 2768
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2784 && code <= 2785) { // 2784-2785
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2786 && code <= 2801) {
                        if (code >= 2786 && code <= 2799) {
                            if (code >= 2786 && code <= 2787) { // 2786-2787
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2790 && code <= 2799) { // 2790-2799
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 2800 && code <= 2801) {
                            if (code == 2800) { // 2800
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code == 2801) { // 2801
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            }
                        }
                    } else if (code >= 2809 && code <= 2817) {
                        if (code == 2809) { // 2809
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2810 && code <= 2815) { // 2810-2815
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 2817) { // 2817
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 2818 && code <= 2879) {
                    if (code >= 2818 && code <= 2856) {
                        if (code >= 2818 && code <= 2828) {
                            if (code >= 2818 && code <= 2819) { // 2818-2819
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 2821 && code <= 2828) { // 2821-2828
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2831 && code <= 2856) {
                            if (code >= 2831 && code <= 2832) { // 2831-2832
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2835 && code <= 2856) { // 2835-2856
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2858 && code <= 2876) {
                        if (code >= 2858 && code <= 2867) {
                            if (code >= 2858 && code <= 2864) { // 2858-2864
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2866 && code <= 2867) { // 2866-2867
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2869 && code <= 2876) {
                            if (code >= 2869 && code <= 2873) { // 2869-2873
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 2876) { // 2876
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 2877 && code <= 2879) {
                        if (code == 2877) { // 2877
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 2878) { // 2878
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 2879) { // 2879
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 2880 && code <= 2913) {
                    if (code >= 2880 && code <= 2888) {
                        if (code == 2880) { // 2880
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 2881 && code <= 2884) { // 2881-2884
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2887 && code <= 2888) { // 2887-2888
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (code >= 2891 && code <= 2902) {
                        if (code >= 2891 && code <= 2892) { // 2891-2892
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 2893) { // 2893
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 2901 && code <= 2902) { // 2901-2902
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (code >= 2903 && code <= 2913) {
                        if (code == 2903) { // 2903
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 2908 && code <= 2909) { // 2908-2909
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2911 && code <= 2913) { // 2911-2913
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            }
        } else if (code >= 2914 && code <= 4056) {
            if (code >= 2914 && code <= 3169) {
                if (code >= 2914 && code <= 2970) {
                    if (code >= 2914 && code <= 2929) {
                        if (code >= 2914 && code <= 2927) {
                            if (code >= 2914 && code <= 2915) { // 2914-2915
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 2918 && code <= 2927) { // 2918-2927
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 2928 && code <= 2929) {
                            if (code == 2928) { // 2928
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 2929) { // 2929
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2930 && code <= 2954) {
                        if (code >= 2930 && code <= 2946) {
                            if (code >= 2930 && code <= 2935) { // 2930-2935
                                return PbUnicodeGenc.NUMBER_OTHER;
                            } else if (code == 2946) { // 2946
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 2947 && code <= 2954) {
                            if (code == 2947) { // 2947
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2949 && code <= 2954) { // 2949-2954
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2958 && code <= 2970) {
                        if (code >= 2958 && code <= 2960) { // 2958-2960
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2962 && code <= 2965) { // 2962-2965
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 2969 && code <= 2970) { // 2969-2970
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 2972 && code <= 3021) {
                    if (code >= 2972 && code <= 2986) {
                        if (code >= 2972 && code <= 2975) {
                            if (code == 2972) { // 2972
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2974 && code <= 2975) { // 2974-2975
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 2979 && code <= 2986) {
                            if (code >= 2979 && code <= 2980) { // 2979-2980
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 2984 && code <= 2986) { // 2984-2986
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 2990 && code <= 3010) {
                        if (code >= 2990 && code <= 3007) {
                            if (code >= 2990 && code <= 3001) { // 2990-3001
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3006 && code <= 3007) { // 3006-3007
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3008 && code <= 3010) {
                            if (code == 3008) { // 3008
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3009 && code <= 3010) { // 3009-3010
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3014 && code <= 3021) {
                        if (code >= 3014 && code <= 3016) { // 3014-3016
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 3018 && code <= 3020) { // 3018-3020
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 3021) { // 3021
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 3024 && code <= 3084) {
                    if (code >= 3024 && code <= 3058) {
                        if (code >= 3024 && code <= 3031) {
                            if (code == 3024) { // 3024
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3031) { // 3031
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3046 && code <= 3058) {
                            if (code >= 3046 && code <= 3055) { // 3046-3055
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 3056 && code <= 3058) { // 3056-3058
                                return PbUnicodeGenc.NUMBER_OTHER;
                            }
                        }
                    } else if (code >= 3059 && code <= 3072) {
                        if (code >= 3059 && code <= 3065) {
                            if (code >= 3059 && code <= 3064) { // 3059-3064
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 3065) { // 3065
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            }
                        } else if (code >= 3066 && code <= 3072) {
                            if (code == 3066) { // 3066
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 3072) { // 3072
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3073 && code <= 3084) {
                        if (code >= 3073 && code <= 3075) { // 3073-3075
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 3076) { // 3076
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 3077 && code <= 3084) { // 3077-3084
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 3086 && code <= 3169) {
                    if (code >= 3086 && code <= 3133) {
                        if (code >= 3086 && code <= 3112) {
                            if (code >= 3086 && code <= 3088) { // 3086-3088
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3090 && code <= 3112) { // 3090-3112
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3114 && code <= 3133) {
                            if (code >= 3114 && code <= 3129) { // 3114-3129
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3133) { // 3133
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3134 && code <= 3149) {
                        if (code >= 3134 && code <= 3140) {
                            if (code >= 3134 && code <= 3136) { // 3134-3136
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3137 && code <= 3140) { // 3137-3140
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3142 && code <= 3149) {
                            if (code >= 3142 && code <= 3144) { // 3142-3144
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3146 && code <= 3149) { // 3146-3149
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3157 && code <= 3169) {
                        if (code >= 3157 && code <= 3158) { // 3157-3158
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 3160 && code <= 3162) { // 3160-3162
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 3168 && code <= 3169) { // 3168-3169
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 3170 && code <= 3414) {
                if (code >= 3170 && code <= 3216) {
                    if (code >= 3170 && code <= 3198) {
                        if (code >= 3170 && code <= 3183) {
                            if (code >= 3170 && code <= 3171) { // 3170-3171
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3174 && code <= 3183) { // 3174-3183
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 3191 && code <= 3198) {
                            if (code == 3191) { // 3191
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 3192 && code <= 3198) { // 3192-3198
                                return PbUnicodeGenc.NUMBER_OTHER;
                            }
                        }
                    } else if (code >= 3199 && code <= 3203) {
                        if (code >= 3199 && code <= 3200) {
                            if (code == 3199) { // 3199
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 3200) { // 3200
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3201 && code <= 3203) {
                            if (code == 3201) { // 3201
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3202 && code <= 3203) { // 3202-3203
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3204 && code <= 3216) {
                        if (code == 3204) { // 3204
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 3205 && code <= 3212) { // 3205-3212
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 3214 && code <= 3216) { // 3214-3216
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 3218 && code <= 3275) {
                    if (code >= 3218 && code <= 3260) {
                        if (code >= 3218 && code <= 3251) {
                            if (code >= 3218 && code <= 3240) { // 3218-3240
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3242 && code <= 3251) { // 3242-3251
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3253 && code <= 3260) {
                            if (code >= 3253 && code <= 3257) { // 3253-3257
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3260) { // 3260
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3261 && code <= 3268) {
                        if (code >= 3261 && code <= 3262) {
                            if (code == 3261) { // 3261
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3262) { // 3262
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3263 && code <= 3268) {
                            if (code == 3263) { // 3263
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3264 && code <= 3268) { // 3264-3268
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3270 && code <= 3275) {
                        if (code == 3270) { // 3270
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 3271 && code <= 3272) { // 3271-3272
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 3274 && code <= 3275) { // 3274-3275
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 3276 && code <= 3344) {
                    if (code >= 3276 && code <= 3297) {
                        if (code >= 3276 && code <= 3286) {
                            if (code >= 3276 && code <= 3277) { // 3276-3277
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3285 && code <= 3286) { // 3285-3286
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3294 && code <= 3297) {
                            if (code == 3294) { // 3294
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3296 && code <= 3297) { // 3296-3297
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3298 && code <= 3329) {
                        if (code >= 3298 && code <= 3311) {
                            if (code >= 3298 && code <= 3299) { // 3298-3299
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3302 && code <= 3311) { // 3302-3311
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 3313 && code <= 3329) {
                            if (code >= 3313 && code <= 3314) { // 3313-3314
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3328 && code <= 3329) { // 3328-3329
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3330 && code <= 3344) {
                        if (code >= 3330 && code <= 3331) { // 3330-3331
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 3332 && code <= 3340) { // 3332-3340
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 3342 && code <= 3344) { // 3342-3344
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 3346 && code <= 3414) {
                    if (code >= 3346 && code <= 3392) {
                        if (code >= 3346 && code <= 3388) {
                            if (code >= 3346 && code <= 3386) { // 3346-3386
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3387 && code <= 3388) { // 3387-3388
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 3389 && code <= 3392) {
                            if (code == 3389) { // 3389
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3390 && code <= 3392) { // 3390-3392
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3393 && code <= 3405) {
                        if (code >= 3393 && code <= 3400) {
                            if (code >= 3393 && code <= 3396) { // 3393-3396
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3398 && code <= 3400) { // 3398-3400
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3402 && code <= 3405) {
                            if (code >= 3402 && code <= 3404) { // 3402-3404
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 3405) { // 3405
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3406 && code <= 3414) {
                        if (code == 3406) { // 3406
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 3407) { // 3407
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 3412 && code <= 3414) { // 3412-3414
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 3415 && code <= 3773) {
                if (code >= 3415 && code <= 3478) {
                    if (code >= 3415 && code <= 3427) {
                        if (code >= 3415 && code <= 3422) {
                            if (code == 3415) { // 3415
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 3416 && code <= 3422) { // 3416-3422
                                return PbUnicodeGenc.NUMBER_OTHER;
                            }
                        } else if (code >= 3423 && code <= 3427) {
                            if (code >= 3423 && code <= 3425) { // 3423-3425
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3426 && code <= 3427) { // 3426-3427
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3430 && code <= 3455) {
                        if (code >= 3430 && code <= 3448) {
                            if (code >= 3430 && code <= 3439) { // 3430-3439
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 3440 && code <= 3448) { // 3440-3448
                                return PbUnicodeGenc.NUMBER_OTHER;
                            }
                        } else if (code >= 3449 && code <= 3455) {
                            if (code == 3449) { // 3449
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 3450 && code <= 3455) { // 3450-3455
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3457 && code <= 3478) {
                        if (code == 3457) { // 3457
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 3458 && code <= 3459) { // 3458-3459
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 3461 && code <= 3478) { // 3461-3478
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 3482 && code <= 3571) {
                    if (code >= 3482 && code <= 3526) {
                        if (code >= 3482 && code <= 3515) {
                            if (code >= 3482 && code <= 3505) { // 3482-3505
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3507 && code <= 3515) { // 3507-3515
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3517 && code <= 3526) {
                            if (code == 3517) { // 3517
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3520 && code <= 3526) { // 3520-3526
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3530 && code <= 3542) {
                        if (code >= 3530 && code <= 3537) {
                            if (code == 3530) { // 3530
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3535 && code <= 3537) { // 3535-3537
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 3538 && code <= 3542) {
                            if (code >= 3538 && code <= 3540) { // 3538-3540
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 3542) { // 3542
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3544 && code <= 3571) {
                        if (code >= 3544 && code <= 3551) { // 3544-3551
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 3558 && code <= 3567) { // 3558-3567
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (code >= 3570 && code <= 3571) { // 3570-3571
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 3572 && code <= 3673) {
                    if (code >= 3572 && code <= 3635) {
                        if (code >= 3572 && code <= 3632) {
                            if (code == 3572) { // 3572
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 3585 && code <= 3632) { // 3585-3632
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3633 && code <= 3635) {
                            if (code == 3633) { // 3633
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3634 && code <= 3635) { // 3634-3635
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3636 && code <= 3654) {
                        if (code >= 3636 && code <= 3647) {
                            if (code >= 3636 && code <= 3642) { // 3636-3642
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 3647) { // 3647
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            }
                        } else if (code >= 3648 && code <= 3654) {
                            if (code >= 3648 && code <= 3653) { // 3648-3653
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3654) { // 3654
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        }
                    } else if (code >= 3655 && code <= 3673) {
                        if (code >= 3655 && code <= 3662) { // 3655-3662
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 3663) { // 3663
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 3664 && code <= 3673) { // 3664-3673
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    }
                } else if (code >= 3674 && code <= 3773) {
                    if (code >= 3674 && code <= 3722) {
                        if (code >= 3674 && code <= 3714) {
                            if (code >= 3674 && code <= 3675) { // 3674-3675
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 3713 && code <= 3714) { // 3713-3714
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3716 && code <= 3722) {
                            if (code == 3716) { // 3716
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3718 && code <= 3722) { // 3718-3722
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 3724 && code <= 3761) {
                        if (code >= 3724 && code <= 3749) {
                            if (code >= 3724 && code <= 3747) { // 3724-3747
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3749) { // 3749
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3751 && code <= 3761) {
                            if (code >= 3751 && code <= 3760) { // 3751-3760
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3761) { // 3761
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3762 && code <= 3773) {
                        if (code >= 3762 && code <= 3763) { // 3762-3763
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 3764 && code <= 3772) { // 3764-3772
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 3773) { // 3773
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 3776 && code <= 4056) {
                if (code >= 3776 && code <= 3863) {
                    if (code >= 3776 && code <= 3801) {
                        if (code >= 3776 && code <= 3782) {
                            if (code >= 3776 && code <= 3780) { // 3776-3780
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3782) { // 3782
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        } else if (code >= 3784 && code <= 3801) {
                            if (code >= 3784 && code <= 3789) { // 3784-3789
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3792 && code <= 3801) { // 3792-3801
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        }
                    } else if (code >= 3804 && code <= 3858) {
                        if (code >= 3804 && code <= 3840) {
                            if (code >= 3804 && code <= 3807) { // 3804-3807
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 3840) { // 3840
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3841 && code <= 3858) {
                            if (code >= 3841 && code <= 3843) { // 3841-3843
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 3844 && code <= 3858) { // 3844-3858
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 3859 && code <= 3863) {
                        if (code == 3859) { // 3859
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 3860) { // 3860
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 3861 && code <= 3863) { // 3861-3863
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    }
                } else if (code >= 3864 && code <= 3898) {
                    if (code >= 3864 && code <= 3891) {
                        if (code >= 3864 && code <= 3871) {
                            if (code >= 3864 && code <= 3865) { // 3864-3865
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 3866 && code <= 3871) { // 3866-3871
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            }
                        } else if (code >= 3872 && code <= 3891) {
                            if (code >= 3872 && code <= 3881) { // 3872-3881
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 3882 && code <= 3891) { // 3882-3891
                                return PbUnicodeGenc.NUMBER_OTHER;
                            }
                        }
                    } else if (code >= 3892 && code <= 3895) {
                        if (code >= 3892 && code <= 3893) {
                            if (code == 3892) { // 3892
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 3893) { // 3893
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 3894 && code <= 3895) {
                            if (code == 3894) { // 3894
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 3895) { // 3895
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 3896 && code <= 3898) {
                        if (code == 3896) { // 3896
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 3897) { // 3897
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 3898) { // 3898
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    }
                } else if (code >= 3899 && code <= 3975) {
                    if (code >= 3899 && code <= 3903) {
                        if (code >= 3899 && code <= 3900) {
                            if (code == 3899) { // 3899
                                return PbUnicodeGenc.PUNCTUATION_CLOSE;
                            } else if (code == 3900) { // 3900
                                return PbUnicodeGenc.PUNCTUATION_OPEN;
                            }
                        } else if (code >= 3901 && code <= 3903) {
                            if (code == 3901) { // 3901
                                return PbUnicodeGenc.PUNCTUATION_CLOSE;
                            } else if (code >= 3902 && code <= 3903) { // 3902-3903
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3904 && code <= 3967) {
                        if (code >= 3904 && code <= 3948) {
                            if (code >= 3904 && code <= 3911) { // 3904-3911
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 3913 && code <= 3948) { // 3913-3948
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 3953 && code <= 3967) {
                            if (code >= 3953 && code <= 3966) { // 3953-3966
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 3967) { // 3967
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 3968 && code <= 3975) {
                        if (code >= 3968 && code <= 3972) { // 3968-3972
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 3973) { // 3973
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 3974 && code <= 3975) { // 3974-3975
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 3976 && code <= 4056) {
                    if (code >= 3976 && code <= 4028) {
                        if (code >= 3976 && code <= 3980) { // 3976-3980
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 3981 && code <= 3991) { // 3981-3991
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 3993 && code <= 4028) { // 3993-4028
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (code >= 4030 && code <= 4044) {
                        if (code >= 4030 && code <= 4037) { // 4030-4037
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code == 4038) { // 4038
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 4039 && code <= 4044) { // 4039-4044
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (code >= 4046 && code <= 4056) {
                        if (code >= 4046 && code <= 4047) { // 4046-4047
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 4048 && code <= 4052) { // 4048-4052
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 4053 && code <= 4056) { // 4053-4056
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    }
                }
            }
        } else if (code >= 4057 && code <= 6972) {
            if (code >= 4057 && code <= 4680) {
                if (code >= 4057 && code <= 4159) {
                    if (code >= 4057 && code <= 4144) {
                        if (code >= 4057 && code <= 4138) {
                            if (code >= 4057 && code <= 4058) { // 4057-4058
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 4096 && code <= 4138) { // 4096-4138
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 4139 && code <= 4144) {
                            if (code >= 4139 && code <= 4140) { // 4139-4140
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 4141 && code <= 4144) { // 4141-4144
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 4145 && code <= 4154) {
                        if (code >= 4145 && code <= 4151) {
                            if (code == 4145) { // 4145
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 4146 && code <= 4151) { // 4146-4151
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 4152 && code <= 4154) {
                            if (code == 4152) { // 4152
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 4153 && code <= 4154) { // 4153-4154
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 4155 && code <= 4159) {
                        if (code >= 4155 && code <= 4156) { // 4155-4156
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 4157 && code <= 4158) { // 4157-4158
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 4159) { // 4159
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 4160 && code <= 4205) {
                    if (code >= 4160 && code <= 4183) {
                        if (code >= 4160 && code <= 4175) {
                            if (code >= 4160 && code <= 4169) { // 4160-4169
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 4170 && code <= 4175) { // 4170-4175
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        } else if (code >= 4176 && code <= 4183) {
                            if (code >= 4176 && code <= 4181) { // 4176-4181
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4182 && code <= 4183) { // 4182-4183
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 4184 && code <= 4193) {
                        if (code >= 4184 && code <= 4189) {
                            if (code >= 4184 && code <= 4185) { // 4184-4185
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 4186 && code <= 4189) { // 4186-4189
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 4190 && code <= 4193) {
                            if (code >= 4190 && code <= 4192) { // 4190-4192
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 4193) { // 4193
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 4194 && code <= 4205) {
                        if (code >= 4194 && code <= 4196) { // 4194-4196
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 4197 && code <= 4198) { // 4197-4198
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 4199 && code <= 4205) { // 4199-4205
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 4206 && code <= 4249) {
                    if (code >= 4206 && code <= 4226) {
                        if (code >= 4206 && code <= 4212) {
                            if (code >= 4206 && code <= 4208) { // 4206-4208
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4209 && code <= 4212) { // 4209-4212
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 4213 && code <= 4226) {
                            if (code >= 4213 && code <= 4225) { // 4213-4225
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 4226) { // 4226
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 4227 && code <= 4237) {
                        if (code >= 4227 && code <= 4230) {
                            if (code >= 4227 && code <= 4228) { // 4227-4228
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 4229 && code <= 4230) { // 4229-4230
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 4231 && code <= 4237) {
                            if (code >= 4231 && code <= 4236) { // 4231-4236
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 4237) { // 4237
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 4238 && code <= 4249) {
                        if (code == 4238) { // 4238
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 4239) { // 4239
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 4240 && code <= 4249) { // 4240-4249
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    }
                } else if (code >= 4250 && code <= 4680) {
                    if (code >= 4250 && code <= 4293) {
                        if (code >= 4250 && code <= 4253) {
                            if (code >= 4250 && code <= 4252) { // 4250-4252
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 4253) { // 4253
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 4254 && code <= 4293) {
                            if (code >= 4254 && code <= 4255) { // 4254-4255
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 4256 && code <= 4293) { // 4256-4293
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 4295 && code <= 4347) {
                        if (code >= 4295 && code <= 4301) {
                            if (code == 4295) { // 4295
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 4301) { // 4301
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 4304 && code <= 4347) {
                            if (code >= 4304 && code <= 4346) { // 4304-4346
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 4347) { // 4347
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 4348 && code <= 4680) {
                        if (code == 4348) { // 4348
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 4349 && code <= 4351) { // 4349-4351
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 4352 && code <= 4680) { // 4352-4680
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 4682 && code <= 5996) {
                if (code >= 4682 && code <= 4805) {
                    if (code >= 4682 && code <= 4701) {
                        if (code >= 4682 && code <= 4694) {
                            if (code >= 4682 && code <= 4685) { // 4682-4685
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4688 && code <= 4694) { // 4688-4694
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 4696 && code <= 4701) {
                            if (code == 4696) { // 4696
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4698 && code <= 4701) { // 4698-4701
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 4704 && code <= 4789) {
                        if (code >= 4704 && code <= 4749) {
                            if (code >= 4704 && code <= 4744) { // 4704-4744
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4746 && code <= 4749) { // 4746-4749
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 4752 && code <= 4789) {
                            if (code >= 4752 && code <= 4784) { // 4752-4784
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4786 && code <= 4789) { // 4786-4789
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 4792 && code <= 4805) {
                        if (code >= 4792 && code <= 4798) { // 4792-4798
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 4800) { // 4800
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 4802 && code <= 4805) { // 4802-4805
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 4808 && code <= 5117) {
                    if (code >= 4808 && code <= 4954) {
                        if (code >= 4808 && code <= 4880) {
                            if (code >= 4808 && code <= 4822) { // 4808-4822
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4824 && code <= 4880) { // 4824-4880
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 4882 && code <= 4954) {
                            if (code >= 4882 && code <= 4885) { // 4882-4885
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 4888 && code <= 4954) { // 4888-4954
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 4957 && code <= 5007) {
                        if (code >= 4957 && code <= 4968) {
                            if (code >= 4957 && code <= 4959) { // 4957-4959
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 4960 && code <= 4968) { // 4960-4968
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        } else if (code >= 4969 && code <= 5007) {
                            if (code >= 4969 && code <= 4988) { // 4969-4988
                                return PbUnicodeGenc.NUMBER_OTHER;
                            } else if (code >= 4992 && code <= 5007) { // 4992-5007
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 5008 && code <= 5117) {
                        if (code >= 5008 && code <= 5017) { // 5008-5017
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 5024 && code <= 5109) { // 5024-5109
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code >= 5112 && code <= 5117) { // 5112-5117
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                } else if (code >= 5120 && code <= 5869) {
                    if (code >= 5120 && code <= 5742) {
                        if (code >= 5120 && code <= 5740) {
                            if (code == 5120) { // 5120
                                return PbUnicodeGenc.PUNCTUATION_DASH;
                            } else if (code >= 5121 && code <= 5740) { // 5121-5740
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 5741 && code <= 5742) {
                            if (code == 5741) { // 5741
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code == 5742) { // 5742
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 5743 && code <= 5787) {
                        if (code >= 5743 && code <= 5760) {
                            if (code >= 5743 && code <= 5759) { // 5743-5759
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 5760) { // 5760
                                return PbUnicodeGenc.SEPARATOR_SPACE;
                            }
                        } else if (code >= 5761 && code <= 5787) {
                            if (code >= 5761 && code <= 5786) { // 5761-5786
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 5787) { // 5787
                                return PbUnicodeGenc.PUNCTUATION_OPEN;
                            }
                        }
                    } else if (code >= 5788 && code <= 5869) {
                        if (code == 5788) { // 5788
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (code >= 5792 && code <= 5866) { // 5792-5866
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 5867 && code <= 5869) { // 5867-5869
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    }
                } else if (code >= 5870 && code <= 5996) {
                    if (code >= 5870 && code <= 5905) {
                        if (code >= 5870 && code <= 5880) {
                            if (code >= 5870 && code <= 5872) { // 5870-5872
                                return PbUnicodeGenc.NUMBER_LETTER;
                            } else if (code >= 5873 && code <= 5880) { // 5873-5880
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 5888 && code <= 5905) {
                            if (code >= 5888 && code <= 5900) { // 5888-5900
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 5902 && code <= 5905) { // 5902-5905
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 5906 && code <= 5942) {
                        if (code >= 5906 && code <= 5937) {
                            if (code >= 5906 && code <= 5908) { // 5906-5908
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 5920 && code <= 5937) { // 5920-5937
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 5938 && code <= 5942) {
                            if (code >= 5938 && code <= 5940) { // 5938-5940
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 5941 && code <= 5942) { // 5941-5942
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 5952 && code <= 5996) {
                        if (code >= 5952 && code <= 5969) { // 5952-5969
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 5970 && code <= 5971) { // 5970-5971
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 5984 && code <= 5996) { // 5984-5996
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                }
            } else if (code >= 5998 && code <= 6469) {
                if (code >= 5998 && code <= 6102) {
                    if (code >= 5998 && code <= 6069) {
                        if (code >= 5998 && code <= 6003) {
                            if (code >= 5998 && code <= 6000) { // 5998-6000
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6002 && code <= 6003) { // 6002-6003
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 6016 && code <= 6069) {
                            if (code >= 6016 && code <= 6067) { // 6016-6067
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6068 && code <= 6069) { // 6068-6069
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 6070 && code <= 6086) {
                        if (code >= 6070 && code <= 6077) {
                            if (code == 6070) { // 6070
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 6071 && code <= 6077) { // 6071-6077
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 6078 && code <= 6086) {
                            if (code >= 6078 && code <= 6085) { // 6078-6085
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 6086) { // 6086
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 6087 && code <= 6102) {
                        if (code >= 6087 && code <= 6088) { // 6087-6088
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 6089 && code <= 6099) { // 6089-6099
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 6100 && code <= 6102) { // 6100-6102
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    }
                } else if (code >= 6103 && code <= 6157) {
                    if (code >= 6103 && code <= 6108) {
                        if (code >= 6103 && code <= 6106) {
                            if (code == 6103) { // 6103
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code >= 6104 && code <= 6106) { // 6104-6106
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        } else if (code >= 6107 && code <= 6108) {
                            if (code == 6107) { // 6107
                                return PbUnicodeGenc.SYMBOL_CURRENCY;
                            } else if (code == 6108) { // 6108
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 6109 && code <= 6149) {
                        if (code >= 6109 && code <= 6121) {
                            if (code == 6109) { // 6109
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 6112 && code <= 6121) { // 6112-6121
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 6128 && code <= 6149) {
                            if (code >= 6128 && code <= 6137) { // 6128-6137
                                return PbUnicodeGenc.NUMBER_OTHER;
                            } else if (code >= 6144 && code <= 6149) { // 6144-6149
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 6150 && code <= 6157) {
                        if (code == 6150) { // 6150
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (code >= 6151 && code <= 6154) { // 6151-6154
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 6155 && code <= 6157) { // 6155-6157
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 6158 && code <= 6389) {
                    if (code >= 6158 && code <= 6211) {
                        if (code >= 6158 && code <= 6169) {
                            if (code == 6158) { // 6158
                                return PbUnicodeGenc.OTHER_FORMAT;
                            } else if (code >= 6160 && code <= 6169) { // 6160-6169
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 6176 && code <= 6211) {
                            if (code >= 6176 && code <= 6210) { // 6176-6210
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 6211) { // 6211
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        }
                    } else if (code >= 6212 && code <= 6312) {
                        if (code >= 6212 && code <= 6276) {
                            if (code >= 6212 && code <= 6264) { // 6212-6264
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6272 && code <= 6276) { // 6272-6276
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 6277 && code <= 6312) {
                            if (code >= 6277 && code <= 6278) { // 6277-6278
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 6279 && code <= 6312) { // 6279-6312
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 6313 && code <= 6389) {
                        if (code == 6313) { // 6313
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6314) { // 6314
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 6320 && code <= 6389) { // 6320-6389
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 6400 && code <= 6469) {
                    if (code >= 6400 && code <= 6440) {
                        if (code >= 6400 && code <= 6434) {
                            if (code >= 6400 && code <= 6430) { // 6400-6430
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6432 && code <= 6434) { // 6432-6434
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 6435 && code <= 6440) {
                            if (code >= 6435 && code <= 6438) { // 6435-6438
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 6439 && code <= 6440) { // 6439-6440
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 6441 && code <= 6456) {
                        if (code >= 6441 && code <= 6449) {
                            if (code >= 6441 && code <= 6443) { // 6441-6443
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 6448 && code <= 6449) { // 6448-6449
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 6450 && code <= 6456) {
                            if (code == 6450) { // 6450
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 6451 && code <= 6456) { // 6451-6456
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 6457 && code <= 6469) {
                        if (code >= 6457 && code <= 6459) { // 6457-6459
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6464) { // 6464
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 6468 && code <= 6469) { // 6468-6469
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    }
                }
            } else if (code >= 6470 && code <= 6972) {
                if (code >= 6470 && code <= 6682) {
                    if (code >= 6470 && code <= 6571) {
                        if (code >= 6470 && code <= 6509) {
                            if (code >= 6470 && code <= 6479) { // 6470-6479
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 6480 && code <= 6509) { // 6480-6509
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 6512 && code <= 6571) {
                            if (code >= 6512 && code <= 6516) { // 6512-6516
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6528 && code <= 6571) { // 6528-6571
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 6576 && code <= 6655) {
                        if (code >= 6576 && code <= 6617) {
                            if (code >= 6576 && code <= 6601) { // 6576-6601
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 6608 && code <= 6617) { // 6608-6617
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 6618 && code <= 6655) {
                            if (code == 6618) { // 6618
                                return PbUnicodeGenc.NUMBER_OTHER;
                            } else if (code >= 6622 && code <= 6655) { // 6622-6655
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            }
                        }
                    } else if (code >= 6656 && code <= 6682) {
                        if (code >= 6656 && code <= 6678) { // 6656-6678
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 6679 && code <= 6680) { // 6679-6680
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 6681 && code <= 6682) { // 6681-6682
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 6683 && code <= 6756) {
                    if (code >= 6683 && code <= 6741) {
                        if (code >= 6683 && code <= 6687) {
                            if (code == 6683) { // 6683
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 6686 && code <= 6687) { // 6686-6687
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        } else if (code >= 6688 && code <= 6741) {
                            if (code >= 6688 && code <= 6740) { // 6688-6740
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 6741) { // 6741
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 6742 && code <= 6752) {
                        if (code >= 6742 && code <= 6743) {
                            if (code == 6742) { // 6742
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 6743) { // 6743
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 6744 && code <= 6752) {
                            if (code >= 6744 && code <= 6750) { // 6744-6750
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 6752) { // 6752
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 6753 && code <= 6756) {
                        if (code == 6753) { // 6753
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 6754) { // 6754
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 6755 && code <= 6756) { // 6755-6756
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 6757 && code <= 6846) {
                    if (code >= 6757 && code <= 6783) {
                        if (code >= 6757 && code <= 6770) {
                            if (code >= 6757 && code <= 6764) { // 6757-6764
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 6765 && code <= 6770) { // 6765-6770
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 6771 && code <= 6783) {
                            if (code >= 6771 && code <= 6780) { // 6771-6780
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 6783) { // 6783
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 6784 && code <= 6823) {
                        if (code >= 6784 && code <= 6809) {
                            if (code >= 6784 && code <= 6793) { // 6784-6793
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 6800 && code <= 6809) { // 6800-6809
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 6816 && code <= 6823) {
                            if (code >= 6816 && code <= 6822) { // 6816-6822
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code == 6823) { // 6823
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        }
                    } else if (code >= 6824 && code <= 6846) {
                        if (code >= 6824 && code <= 6829) { // 6824-6829
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 6832 && code <= 6845) { // 6832-6845
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6846) { // 6846
                            return PbUnicodeGenc.MARK_ENCLOSING;
                        }
                    }
                } else if (code >= 6847 && code <= 6972) {
                    if (code >= 6847 && code <= 6916) {
                        if (code >= 6847 && code <= 6848) { // 6847-6848
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 6912 && code <= 6915) { // 6912-6915
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6916) { // 6916
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (code >= 6917 && code <= 6965) {
                        if (code >= 6917 && code <= 6963) { // 6917-6963
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 6964) { // 6964
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6965) { // 6965
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (code >= 6966 && code <= 6972) {
                        if (code >= 6966 && code <= 6970) { // 6966-6970
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 6971) { // 6971
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code == 6972) { // 6972
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                }
            }
        } else if (code >= 6973 && code <= 7784) {
            if (code >= 6973 && code <= 7304) {
                if (code >= 6973 && code <= 7042) {
                    if (code >= 6973 && code <= 6987) {
                        if (code >= 6973 && code <= 6978) {
                            if (code >= 6973 && code <= 6977) { // 6973-6977
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 6978) { // 6978
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 6979 && code <= 6987) {
                            if (code >= 6979 && code <= 6980) { // 6979-6980
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 6981 && code <= 6987) { // 6981-6987
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 6992 && code <= 7027) {
                        if (code >= 6992 && code <= 7008) {
                            if (code >= 6992 && code <= 7001) { // 6992-7001
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            } else if (code >= 7002 && code <= 7008) { // 7002-7008
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        } else if (code >= 7009 && code <= 7027) {
                            if (code >= 7009 && code <= 7018) { // 7009-7018
                                return PbUnicodeGenc.SYMBOL_OTHER;
                            } else if (code >= 7019 && code <= 7027) { // 7019-7027
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 7028 && code <= 7042) {
                        if (code >= 7028 && code <= 7036) { // 7028-7036
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (code >= 7040 && code <= 7041) { // 7040-7041
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code == 7042) { // 7042
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    }
                } else if (code >= 7043 && code <= 7142) {
                    if (code >= 7043 && code <= 7079) {
                        if (code >= 7043 && code <= 7073) {
                            if (code >= 7043 && code <= 7072) { // 7043-7072
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code == 7073) { // 7073
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 7074 && code <= 7079) {
                            if (code >= 7074 && code <= 7077) { // 7074-7077
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 7078 && code <= 7079) { // 7078-7079
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        }
                    } else if (code >= 7080 && code <= 7087) {
                        if (code >= 7080 && code <= 7082) {
                            if (code >= 7080 && code <= 7081) { // 7080-7081
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code == 7082) { // 7082
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            }
                        } else if (code >= 7083 && code <= 7087) {
                            if (code >= 7083 && code <= 7085) { // 7083-7085
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 7086 && code <= 7087) { // 7086-7087
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        }
                    } else if (code >= 7088 && code <= 7142) {
                        if (code >= 7088 && code <= 7097) { // 7088-7097
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (code >= 7098 && code <= 7141) { // 7098-7141
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 7142) { // 7142
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 7143 && code <= 7219) {
                    if (code >= 7143 && code <= 7149) {
                        if (code >= 7143 && code <= 7145) {
                            if (code == 7143) { // 7143
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7144 && code <= 7145) { // 7144-7145
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 7146 && code <= 7149) {
                            if (code >= 7146 && code <= 7148) { // 7146-7148
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code == 7149) { // 7149
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 7150 && code <= 7167) {
                        if (code >= 7150 && code <= 7153) {
                            if (code == 7150) { // 7150
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7151 && code <= 7153) { // 7151-7153
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 7154 && code <= 7167) {
                            if (code >= 7154 && code <= 7155) { // 7154-7155
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7164 && code <= 7167) { // 7164-7167
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            }
                        }
                    } else if (code >= 7168 && code <= 7219) {
                        if (code >= 7168 && code <= 7203) { // 7168-7203
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code >= 7204 && code <= 7211) { // 7204-7211
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (code >= 7212 && code <= 7219) { // 7212-7219
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    }
                } else if (code >= 7220 && code <= 7304) {
                    if (code >= 7220 && code <= 7241) {
                        if (code >= 7220 && code <= 7223) {
                            if (code >= 7220 && code <= 7221) { // 7220-7221
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7222 && code <= 7223) { // 7222-7223
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 7227 && code <= 7241) {
                            if (code >= 7227 && code <= 7231) { // 7227-7231
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 7232 && code <= 7241) { // 7232-7241
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        }
                    } else if (code >= 7245 && code <= 7293) {
                        if (code >= 7245 && code <= 7257) {
                            if (code >= 7245 && code <= 7247) { // 7245-7247
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 7248 && code <= 7257) { // 7248-7257
                                return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                            }
                        } else if (code >= 7258 && code <= 7293) {
                            if (code >= 7258 && code <= 7287) { // 7258-7287
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 7288 && code <= 7293) { // 7288-7293
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            }
                        }
                    } else if (code >= 7294 && code <= 7304) {
                        if (code >= 7294 && code <= 7295) { // 7294-7295
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (code >= 7296 && code <= 7304) { // 7296-7304
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                }
            } else if (code >= 7312 && code <= 7698) {
                if (code >= 7312 && code <= 7411) {
                    if (code >= 7312 && code <= 7378) {
                        if (code >= 7312 && code <= 7359) {
                            if (code >= 7312 && code <= 7354) { // 7312-7354
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code >= 7357 && code <= 7359) { // 7357-7359
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7360 && code <= 7378) {
                            if (code >= 7360 && code <= 7367) { // 7360-7367
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 7376 && code <= 7378) { // 7376-7378
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 7379 && code <= 7400) {
                        if (code >= 7379 && code <= 7392) {
                            if (code == 7379) { // 7379
                                return PbUnicodeGenc.PUNCTUATION_OTHER;
                            } else if (code >= 7380 && code <= 7392) { // 7380-7392
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 7393 && code <= 7400) {
                            if (code == 7393) { // 7393
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7394 && code <= 7400) { // 7394-7400
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 7401 && code <= 7411) {
                        if (code >= 7401 && code <= 7404) { // 7401-7404
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (code == 7405) { // 7405
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (code >= 7406 && code <= 7411) { // 7406-7411
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    }
                } else if (code >= 7412 && code <= 7615) {
                    if (code >= 7412 && code <= 7417) {
                        if (code >= 7412 && code <= 7414) {
                            if (code == 7412) { // 7412
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 7413 && code <= 7414) { // 7413-7414
                                return PbUnicodeGenc.LETTER_OTHER;
                            }
                        } else if (code >= 7415 && code <= 7417) {
                            if (code == 7415) { // 7415
                                return PbUnicodeGenc.MARK_SPACING_COMBINING;
                            } else if (code >= 7416 && code <= 7417) { // 7416-7417
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        }
                    } else if (code >= 7418 && code <= 7543) {
                        if (code >= 7418 && code <= 7467) {
                            if (code == 7418) { // 7418
                                return PbUnicodeGenc.LETTER_OTHER;
                            } else if (code >= 7424 && code <= 7467) { // 7424-7467
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7468 && code <= 7543) {
                            if (code >= 7468 && code <= 7530) { // 7468-7530
                                return PbUnicodeGenc.LETTER_MODIFIER;
                            } else if (code >= 7531 && code <= 7543) { // 7531-7543
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7544 && code <= 7615) {
                        if (code == 7544) { // 7544
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (code >= 7545 && code <= 7578) { // 7545-7578
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code >= 7579 && code <= 7615) { // 7579-7615
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    }
                } else if (code >= 7616 && code <= 7688) {
                    if (code >= 7616 && code <= 7681) {
                        if (code >= 7616 && code <= 7679) {
                            if (code >= 7616 && code <= 7673) { // 7616-7673
                                return PbUnicodeGenc.MARK_NONSPACING;
                            } else if (code >= 7675 && code <= 7679) { // 7675-7679
                                return PbUnicodeGenc.MARK_NONSPACING;
                            }
                        } else if (code >= 7680 && code <= 7681) {
                            if (code == 7680) { // 7680
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7681) { // 7681
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7682 && code <= 7685) {
                        if (code >= 7682 && code <= 7683) {
                            if (code == 7682) { // 7682
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7683) { // 7683
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7684 && code <= 7685) {
                            if (code == 7684) { // 7684
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7685) { // 7685
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7686 && code <= 7688) {
                        if (code == 7686) { // 7686
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7687) { // 7687
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7688) { // 7688
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                } else if (code >= 7689 && code <= 7698) {
                    if (code >= 7689 && code <= 7692) {
                        if (code >= 7689 && code <= 7690) {
                            if (code == 7689) { // 7689
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7690) { // 7690
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7691 && code <= 7692) {
                            if (code == 7691) { // 7691
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7692) { // 7692
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7693 && code <= 7696) {
                        if (code >= 7693 && code <= 7694) {
                            if (code == 7693) { // 7693
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7694) { // 7694
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7695 && code <= 7696) {
                            if (code == 7695) { // 7695
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7696) { // 7696
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7697 && code <= 7698) {
                        if (code == 7697) { // 7697
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7698) { // 7698
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                }
            } else if (code >= 7699 && code <= 7741) {
                if (code >= 7699 && code <= 7709) {
                    if (code >= 7699 && code <= 7702) {
                        if (code >= 7699 && code <= 7700) {
                            if (code == 7699) { // 7699
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7700) { // 7700
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7701 && code <= 7702) {
                            if (code == 7701) { // 7701
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7702) { // 7702
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7703 && code <= 7706) {
                        if (code >= 7703 && code <= 7704) {
                            if (code == 7703) { // 7703
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7704) { // 7704
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7705 && code <= 7706) {
                            if (code == 7705) { // 7705
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7706) { // 7706
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7707 && code <= 7709) {
                        if (code == 7707) { // 7707
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7708) { // 7708
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7709) { // 7709
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                } else if (code >= 7710 && code <= 7720) {
                    if (code >= 7710 && code <= 7713) {
                        if (code >= 7710 && code <= 7711) {
                            if (code == 7710) { // 7710
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7711) { // 7711
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7712 && code <= 7713) {
                            if (code == 7712) { // 7712
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7713) { // 7713
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7714 && code <= 7717) {
                        if (code >= 7714 && code <= 7715) {
                            if (code == 7714) { // 7714
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7715) { // 7715
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7716 && code <= 7717) {
                            if (code == 7716) { // 7716
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7717) { // 7717
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7718 && code <= 7720) {
                        if (code == 7718) { // 7718
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7719) { // 7719
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7720) { // 7720
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                } else if (code >= 7721 && code <= 7731) {
                    if (code >= 7721 && code <= 7724) {
                        if (code >= 7721 && code <= 7722) {
                            if (code == 7721) { // 7721
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7722) { // 7722
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7723 && code <= 7724) {
                            if (code == 7723) { // 7723
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7724) { // 7724
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7725 && code <= 7728) {
                        if (code >= 7725 && code <= 7726) {
                            if (code == 7725) { // 7725
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7726) { // 7726
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7727 && code <= 7728) {
                            if (code == 7727) { // 7727
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7728) { // 7728
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7729 && code <= 7731) {
                        if (code == 7729) { // 7729
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7730) { // 7730
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7731) { // 7731
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                } else if (code >= 7732 && code <= 7741) {
                    if (code >= 7732 && code <= 7735) {
                        if (code >= 7732 && code <= 7733) {
                            if (code == 7732) { // 7732
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7733) { // 7733
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7734 && code <= 7735) {
                            if (code == 7734) { // 7734
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7735) { // 7735
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7736 && code <= 7739) {
                        if (code >= 7736 && code <= 7737) {
                            if (code == 7736) { // 7736
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7737) { // 7737
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7738 && code <= 7739) {
                            if (code == 7738) { // 7738
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7739) { // 7739
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7740 && code <= 7741) {
                        if (code == 7740) { // 7740
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7741) { // 7741
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                }
            } else if (code >= 7742 && code <= 7784) {
                if (code >= 7742 && code <= 7752) {
                    if (code >= 7742 && code <= 7745) {
                        if (code >= 7742 && code <= 7743) {
                            if (code == 7742) { // 7742
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7743) { // 7743
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7744 && code <= 7745) {
                            if (code == 7744) { // 7744
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7745) { // 7745
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7746 && code <= 7749) {
                        if (code >= 7746 && code <= 7747) {
                            if (code == 7746) { // 7746
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7747) { // 7747
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7748 && code <= 7749) {
                            if (code == 7748) { // 7748
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7749) { // 7749
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7750 && code <= 7752) {
                        if (code == 7750) { // 7750
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7751) { // 7751
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7752) { // 7752
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                } else if (code >= 7753 && code <= 7763) {
                    if (code >= 7753 && code <= 7756) {
                        if (code >= 7753 && code <= 7754) {
                            if (code == 7753) { // 7753
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7754) { // 7754
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7755 && code <= 7756) {
                            if (code == 7755) { // 7755
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7756) { // 7756
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7757 && code <= 7760) {
                        if (code >= 7757 && code <= 7758) {
                            if (code == 7757) { // 7757
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7758) { // 7758
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7759 && code <= 7760) {
                            if (code == 7759) { // 7759
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7760) { // 7760
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7761 && code <= 7763) {
                        if (code == 7761) { // 7761
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7762) { // 7762
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7763) { // 7763
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    }
                } else if (code >= 7764 && code <= 7774) {
                    if (code >= 7764 && code <= 7767) {
                        if (code >= 7764 && code <= 7765) {
                            if (code == 7764) { // 7764
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7765) { // 7765
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7766 && code <= 7767) {
                            if (code == 7766) { // 7766
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7767) { // 7767
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7768 && code <= 7771) {
                        if (code >= 7768 && code <= 7769) {
                            if (code == 7768) { // 7768
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7769) { // 7769
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        } else if (code >= 7770 && code <= 7771) {
                            if (code == 7770) { // 7770
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            } else if (code == 7771) { // 7771
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            }
                        }
                    } else if (code >= 7772 && code <= 7774) {
                        if (code == 7772) { // 7772
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (code == 7773) { // 7773
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7774) { // 7774
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                } else if (code >= 7775 && code <= 7784) {
                    if (code >= 7775 && code <= 7778) {
                        if (code >= 7775 && code <= 7776) {
                            if (code == 7775) { // 7775
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7776) { // 7776
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7777 && code <= 7778) {
                            if (code == 7777) { // 7777
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7778) { // 7778
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7779 && code <= 7782) {
                        if (code >= 7779 && code <= 7780) {
                            if (code == 7779) { // 7779
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7780) { // 7780
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        } else if (code >= 7781 && code <= 7782) {
                            if (code == 7781) { // 7781
                                return PbUnicodeGenc.LETTER_LOWERCASE;
                            } else if (code == 7782) { // 7782
                                return PbUnicodeGenc.LETTER_UPPERCASE;
                            }
                        }
                    } else if (code >= 7783 && code <= 7784) {
                        if (code == 7783) { // 7783
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (code == 7784) { // 7784
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    }
                }
            }
        }
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }

	// General category of the code points from U+1E69 to U+30A0; any code point not covered here is unassigned.
	private static PbUnicodeGenc lookupPart3(int codePoint)
	{
			// The method is a hand-unrolled binary search: four top-level bands, each split into
			// four sub-bands, each split again into leaf blocks of at most three tests. A code
			// point that matches no test falls through to the final return and is reported as
			// unassigned, so every gap between ranges is part of the data.
			if (0x1E69 <= codePoint && codePoint <= 0x1F7D) {
				// Every inner test repeats its parent's lower bound. The repeat is redundant at
				// run time, but each block can be read on its own. If a boundary is moved, the
				// parent, the child and the neighbouring sibling must all change together, or code
				// points will fall into a gap or be claimed twice.
				if (0x1E69 <= codePoint && codePoint <= 0x1E90) {
					// Inside the Latin blocks the case strictly alternates, with even values
					// uppercase and odd values lowercase. For example, 0x1E6A is uppercase and
					// 0x1E6B is lowercase. Each leaf therefore holds three consecutive values, and
					// the pattern must be kept when a leaf is split.
					if (0x1E69 <= codePoint && codePoint <= 0x1E72) {
						if (0x1E69 <= codePoint && codePoint <= 0x1E6B) {
							if (codePoint == 0x1E69) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E6A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E6B) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E6C <= codePoint && codePoint <= 0x1E6E) {
							if (codePoint == 0x1E6C) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E6D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E6E) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E6F <= codePoint && codePoint <= 0x1E71) {
							if (codePoint == 0x1E6F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E70) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E71) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E72) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E73 <= codePoint && codePoint <= 0x1E7C) {
						if (0x1E73 <= codePoint && codePoint <= 0x1E75) {
							if (codePoint == 0x1E73) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E74) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E75) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E76 <= codePoint && codePoint <= 0x1E78) {
							if (codePoint == 0x1E76) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E77) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E78) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E79 <= codePoint && codePoint <= 0x1E7B) {
							if (codePoint == 0x1E79) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E7A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E7B) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E7C) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E7D <= codePoint && codePoint <= 0x1E86) {
						if (0x1E7D <= codePoint && codePoint <= 0x1E7F) {
							if (codePoint == 0x1E7D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E7E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E7F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E80 <= codePoint && codePoint <= 0x1E82) {
							if (codePoint == 0x1E80) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E81) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E82) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E83 <= codePoint && codePoint <= 0x1E85) {
							if (codePoint == 0x1E83) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E84) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E85) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E86) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1E87 <= codePoint && codePoint <= 0x1E90) {
						if (0x1E87 <= codePoint && codePoint <= 0x1E89) {
							if (codePoint == 0x1E87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E88) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E89) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E8A <= codePoint && codePoint <= 0x1E8C) {
							if (codePoint == 0x1E8A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E8B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E8C) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E8D <= codePoint && codePoint <= 0x1E8F) {
							if (codePoint == 0x1E8D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E8E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E8F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1E90) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1E91 <= codePoint && codePoint <= 0x1EC0) {
					if (0x1E91 <= codePoint && codePoint <= 0x1EA2) {
						if (0x1E91 <= codePoint && codePoint <= 0x1E93) {
							if (codePoint == 0x1E91) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E92) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1E93) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1E94 <= codePoint && codePoint <= 0x1E9E) {
							if (codePoint == 0x1E94) return PbUnicodeGenc.LETTER_UPPERCASE;
							// Here the even/odd alternation breaks. Nine consecutive values,
							// 0x1E95 to 0x1E9D, are all lowercase, and 0x1E9E is uppercase
							// although it is even. Only after that does the alternation resume, at
							// 0x1E9F.
							if (0x1E95 <= codePoint && codePoint <= 0x1E9D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1E9E) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1E9F <= codePoint && codePoint <= 0x1EA1) {
							if (codePoint == 0x1E9F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EA2) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EA3 <= codePoint && codePoint <= 0x1EAC) {
						if (0x1EA3 <= codePoint && codePoint <= 0x1EA5) {
							if (codePoint == 0x1EA3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EA6 <= codePoint && codePoint <= 0x1EA8) {
							if (codePoint == 0x1EA6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EA7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EA8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EA9 <= codePoint && codePoint <= 0x1EAB) {
							if (codePoint == 0x1EA9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EAA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EAB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EAC) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EAD <= codePoint && codePoint <= 0x1EB6) {
						if (0x1EAD <= codePoint && codePoint <= 0x1EAF) {
							if (codePoint == 0x1EAD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EAE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EAF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EB0 <= codePoint && codePoint <= 0x1EB2) {
							if (codePoint == 0x1EB0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EB3 <= codePoint && codePoint <= 0x1EB5) {
							if (codePoint == 0x1EB3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EB6) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EB7 <= codePoint && codePoint <= 0x1EC0) {
						if (0x1EB7 <= codePoint && codePoint <= 0x1EB9) {
							if (codePoint == 0x1EB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EB8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EB9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EBA <= codePoint && codePoint <= 0x1EBC) {
							if (codePoint == 0x1EBA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EBB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EBC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EBD <= codePoint && codePoint <= 0x1EBF) {
							if (codePoint == 0x1EBD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EBE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EBF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EC0) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1EC1 <= codePoint && codePoint <= 0x1EE8) {
					if (0x1EC1 <= codePoint && codePoint <= 0x1ECA) {
						if (0x1EC1 <= codePoint && codePoint <= 0x1EC3) {
							if (codePoint == 0x1EC1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EC4 <= codePoint && codePoint <= 0x1EC6) {
							if (codePoint == 0x1EC4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC6) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EC7 <= codePoint && codePoint <= 0x1EC9) {
							if (codePoint == 0x1EC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EC8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EC9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1ECA) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1ECB <= codePoint && codePoint <= 0x1ED4) {
						if (0x1ECB <= codePoint && codePoint <= 0x1ECD) {
							if (codePoint == 0x1ECB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ECC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ECD) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1ECE <= codePoint && codePoint <= 0x1ED0) {
							if (codePoint == 0x1ECE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ECF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1ED1 <= codePoint && codePoint <= 0x1ED3) {
							if (codePoint == 0x1ED1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1ED4) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1ED5 <= codePoint && codePoint <= 0x1EDE) {
						if (0x1ED5 <= codePoint && codePoint <= 0x1ED7) {
							if (codePoint == 0x1ED5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1ED6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1ED8 <= codePoint && codePoint <= 0x1EDA) {
							if (codePoint == 0x1ED8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1ED9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EDA) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EDB <= codePoint && codePoint <= 0x1EDD) {
							if (codePoint == 0x1EDB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EDC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EDD) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EDE) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EDF <= codePoint && codePoint <= 0x1EE8) {
						if (0x1EDF <= codePoint && codePoint <= 0x1EE1) {
							if (codePoint == 0x1EDF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EE2 <= codePoint && codePoint <= 0x1EE4) {
							if (codePoint == 0x1EE2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EE5 <= codePoint && codePoint <= 0x1EE7) {
							if (codePoint == 0x1EE5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EE6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EE7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EE8) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
				}
				else if (0x1EE9 <= codePoint && codePoint <= 0x1F7D) {
					if (0x1EE9 <= codePoint && codePoint <= 0x1EF2) {
						if (0x1EE9 <= codePoint && codePoint <= 0x1EEB) {
							if (codePoint == 0x1EE9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EEA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EEB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EEC <= codePoint && codePoint <= 0x1EEE) {
							if (codePoint == 0x1EEC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EED) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EEE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EEF <= codePoint && codePoint <= 0x1EF1) {
							if (codePoint == 0x1EEF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EF2) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EF3 <= codePoint && codePoint <= 0x1EFC) {
						if (0x1EF3 <= codePoint && codePoint <= 0x1EF5) {
							if (codePoint == 0x1EF3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1EF6 <= codePoint && codePoint <= 0x1EF8) {
							if (codePoint == 0x1EF6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EF7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EF8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1EF9 <= codePoint && codePoint <= 0x1EFB) {
							if (codePoint == 0x1EF9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EFA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1EFB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x1EFC) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1EFD <= codePoint && codePoint <= 0x1F3F) {
						if (0x1EFD <= codePoint && codePoint <= 0x1F07) {
							if (codePoint == 0x1EFD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x1EFE) return PbUnicodeGenc.LETTER_UPPERCASE;
							// 0x1EFF is odd and lowercase, and the lowercase run continues through
							// 0x1F07 into the next script. The block of eight beginning at 0x1F08
							// is uppercase.
							if (0x1EFF <= codePoint && codePoint <= 0x1F07) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F08 <= codePoint && codePoint <= 0x1F1D) {
							// In this area case comes in runs of eight or six rather than
							// alternating. 0x1F16, 0x1F17, 0x1F1E and 0x1F1F match nothing, so
							// they are reported as unassigned.
							if (0x1F08 <= codePoint && codePoint <= 0x1F0F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F10 <= codePoint && codePoint <= 0x1F15) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F18 <= codePoint && codePoint <= 0x1F1D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F20 <= codePoint && codePoint <= 0x1F37) {
							if (0x1F20 <= codePoint && codePoint <= 0x1F27) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F28 <= codePoint && codePoint <= 0x1F2F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F30 <= codePoint && codePoint <= 0x1F37) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F38 <= codePoint && codePoint <= 0x1F3F) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x1F40 <= codePoint && codePoint <= 0x1F7D) {
						if (0x1F40 <= codePoint && codePoint <= 0x1F57) {
							// 0x1F46, 0x1F47, 0x1F4E and 0x1F4F are left out of every test and
							// fall through as unassigned.
							if (0x1F40 <= codePoint && codePoint <= 0x1F45) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F48 <= codePoint && codePoint <= 0x1F4D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F50 <= codePoint && codePoint <= 0x1F57) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F59 <= codePoint && codePoint <= 0x1F5D) {
							// Only the odd values 0x1F59, 0x1F5B and 0x1F5D are uppercase. The
							// even values 0x1F58, 0x1F5A, 0x1F5C and 0x1F5E in between fall
							// through as unassigned.
							if (codePoint == 0x1F59) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1F5B) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1F5D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F5F <= codePoint && codePoint <= 0x1F6F) {
							if (codePoint == 0x1F5F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1F60 <= codePoint && codePoint <= 0x1F67) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F68 <= codePoint && codePoint <= 0x1F6F) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1F70 <= codePoint && codePoint <= 0x1F7D) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
			}
			else if (0x1F80 <= codePoint && codePoint <= 0x2426) {
				if (0x1F80 <= codePoint && codePoint <= 0x201E) {
					if (0x1F80 <= codePoint && codePoint <= 0x1FBC) {
						if (0x1F80 <= codePoint && codePoint <= 0x1F97) {
							// The titlecase runs alternate with the lowercase runs in blocks of
							// eight. For example, 0x1F88 to 0x1F8F is titlecase and 0x1F90 to
							// 0x1F97 is lowercase.
							if (0x1F80 <= codePoint && codePoint <= 0x1F87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1F88 <= codePoint && codePoint <= 0x1F8F) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1F90 <= codePoint && codePoint <= 0x1F97) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1F98 <= codePoint && codePoint <= 0x1FAF) {
							if (0x1F98 <= codePoint && codePoint <= 0x1F9F) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1FA0 <= codePoint && codePoint <= 0x1FA7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FA8 <= codePoint && codePoint <= 0x1FAF) return PbUnicodeGenc.LETTER_TITLECASE;
						}
						else if (0x1FB0 <= codePoint && codePoint <= 0x1FBB) {
							// 0x1FB5 is skipped between the two lowercase runs, so it is
							// unassigned.
							if (0x1FB0 <= codePoint && codePoint <= 0x1FB4) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FB6 <= codePoint && codePoint <= 0x1FB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FB8 <= codePoint && codePoint <= 0x1FBB) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x1FBC) return PbUnicodeGenc.LETTER_TITLECASE;
					}
					else if (0x1FBD <= codePoint && codePoint <= 0x1FD7) {
						if (0x1FBD <= codePoint && codePoint <= 0x1FC1) {
							// 0x1FBE is a lowercase letter even though the values on both sides of
							// it are modifier symbols.
							if (codePoint == 0x1FBD) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (codePoint == 0x1FBE) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FBF <= codePoint && codePoint <= 0x1FC1) return PbUnicodeGenc.SYMBOL_MODIFIER;
						}
						else if (0x1FC2 <= codePoint && codePoint <= 0x1FCB) {
							// 0x1FC5 is not covered and is reported as unassigned.
							if (0x1FC2 <= codePoint && codePoint <= 0x1FC4) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FC6 <= codePoint && codePoint <= 0x1FC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FC8 <= codePoint && codePoint <= 0x1FCB) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x1FCC <= codePoint && codePoint <= 0x1FD3) {
							if (codePoint == 0x1FCC) return PbUnicodeGenc.LETTER_TITLECASE;
							if (0x1FCD <= codePoint && codePoint <= 0x1FCF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (0x1FD0 <= codePoint && codePoint <= 0x1FD3) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FD6 <= codePoint && codePoint <= 0x1FD7) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x1FD8 <= codePoint && codePoint <= 0x1FFE) {
						if (0x1FD8 <= codePoint && codePoint <= 0x1FE7) {
							// 0x1FDC is not covered.
							if (0x1FD8 <= codePoint && codePoint <= 0x1FDB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1FDD <= codePoint && codePoint <= 0x1FDF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							if (0x1FE0 <= codePoint && codePoint <= 0x1FE7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FE8 <= codePoint && codePoint <= 0x1FF4) {
							if (0x1FE8 <= codePoint && codePoint <= 0x1FEC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x1FED <= codePoint && codePoint <= 0x1FEF) return PbUnicodeGenc.SYMBOL_MODIFIER;
							// 0x1FF0, 0x1FF1 and 0x1FF5 fall through as unassigned.
							if (0x1FF2 <= codePoint && codePoint <= 0x1FF4) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x1FF6 <= codePoint && codePoint <= 0x1FFC) {
							if (0x1FF6 <= codePoint && codePoint <= 0x1FF7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x1FF8 <= codePoint && codePoint <= 0x1FFB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x1FFC) return PbUnicodeGenc.LETTER_TITLECASE;
						}
						else if (0x1FFD <= codePoint && codePoint <= 0x1FFE) return PbUnicodeGenc.SYMBOL_MODIFIER;
					}
					else if (0x2000 <= codePoint && codePoint <= 0x201E) {
						if (0x2000 <= codePoint && codePoint <= 0x2015) {
							// Eleven space separators run from 0x2000 to 0x200A, and the format
							// characters start at 0x200B. Which side of this boundary a value
							// lands on changes how callers treat whitespace.
							if (0x2000 <= codePoint && codePoint <= 0x200A) return PbUnicodeGenc.SEPARATOR_SPACE;
							if (0x200B <= codePoint && codePoint <= 0x200F) return PbUnicodeGenc.OTHER_FORMAT;
							if (0x2010 <= codePoint && codePoint <= 0x2015) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x2016 <= codePoint && codePoint <= 0x2019) {
							if (0x2016 <= codePoint && codePoint <= 0x2017) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2018) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2019) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x201A <= codePoint && codePoint <= 0x201D) {
							// 0x201A and 0x201E are classified as opening punctuation, not as
							// quotes, while their neighbours are initial or final quotes. This
							// mapping must be kept value for value.
							if (codePoint == 0x201A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (0x201B <= codePoint && codePoint <= 0x201C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x201D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (codePoint == 0x201E) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
				}
				else if (0x201F <= codePoint && codePoint <= 0x20E4) {
					if (0x201F <= codePoint && codePoint <= 0x203E) {
						if (0x201F <= codePoint && codePoint <= 0x2028) {
							// 0x201F is an initial quote. It sits at the start of a new sub-band,
							// so it is easy to lose when the boundary between this band and the
							// one before it is moved.
							if (codePoint == 0x201F) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (0x2020 <= codePoint && codePoint <= 0x2027) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2028 and 0x2029 are the only values in this method that yield the
							// line separator and paragraph separator categories. They sit in
							// different leaves.
							if (codePoint == 0x2028) return PbUnicodeGenc.SEPARATOR_LINE;
						}
						else if (0x2029 <= codePoint && codePoint <= 0x202F) {
							if (codePoint == 0x2029) return PbUnicodeGenc.SEPARATOR_PARAGRAPH;
							if (0x202A <= codePoint && codePoint <= 0x202E) return PbUnicodeGenc.OTHER_FORMAT;
							// 0x202F is a space separator placed between format characters and
							// other punctuation. It is not part of the 0x2000 to 0x200A run.
							if (codePoint == 0x202F) return PbUnicodeGenc.SEPARATOR_SPACE;
						}
						else if (0x2030 <= codePoint && codePoint <= 0x203A) {
							if (0x2030 <= codePoint && codePoint <= 0x2038) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2039) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x203A) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x203B <= codePoint && codePoint <= 0x203E) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x203F <= codePoint && codePoint <= 0x205E) {
						if (0x203F <= codePoint && codePoint <= 0x2044) {
							// Connector punctuation appears at 0x203F, 0x2040 and 0x2054, and
							// nowhere else in this method.
							if (0x203F <= codePoint && codePoint <= 0x2040) return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
							if (0x2041 <= codePoint && codePoint <= 0x2043) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2044) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2045 <= codePoint && codePoint <= 0x2051) {
							if (codePoint == 0x2045) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2046) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2047 <= codePoint && codePoint <= 0x2051) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x2052 <= codePoint && codePoint <= 0x2054) {
							if (codePoint == 0x2052) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x2053) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2054) return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
						}
						else if (0x2055 <= codePoint && codePoint <= 0x205E) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x205F <= codePoint && codePoint <= 0x207F) {
						if (0x205F <= codePoint && codePoint <= 0x206F) {
							if (codePoint == 0x205F) return PbUnicodeGenc.SEPARATOR_SPACE;
							// 0x2065 to 0x2069 lie between the two format runs and fall through as
							// unassigned.
							if (0x2060 <= codePoint && codePoint <= 0x2064) return PbUnicodeGenc.OTHER_FORMAT;
							if (0x206A <= codePoint && codePoint <= 0x206F) return PbUnicodeGenc.OTHER_FORMAT;
						}
						else if (0x2070 <= codePoint && codePoint <= 0x2079) {
							// 0x2072 and 0x2073 are skipped, so the digit run resumes at 0x2074.
							if (codePoint == 0x2070) return PbUnicodeGenc.NUMBER_OTHER;
							if (codePoint == 0x2071) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x2074 <= codePoint && codePoint <= 0x2079) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (0x207A <= codePoint && codePoint <= 0x207E) {
							if (0x207A <= codePoint && codePoint <= 0x207C) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x207D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x207E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x207F) return PbUnicodeGenc.LETTER_MODIFIER;
					}
					else if (0x2080 <= codePoint && codePoint <= 0x20E4) {
						if (0x2080 <= codePoint && codePoint <= 0x208D) {
							if (0x2080 <= codePoint && codePoint <= 0x2089) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x208A <= codePoint && codePoint <= 0x208C) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x208D) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x208E <= codePoint && codePoint <= 0x20B8) {
							// Besides 0x208E, this leaf tests two runs separated by gaps. 0x208F,
							// 0x2095 to 0x209F and 0x20B9 to 0x20CF are all unassigned.
							if (codePoint == 0x208E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2090 <= codePoint && codePoint <= 0x2094) return PbUnicodeGenc.LETTER_MODIFIER;
							// The currency run ends at 0x20B8. Any later currency sign falls
							// through as unassigned until its range is added here.
							if (0x20A0 <= codePoint && codePoint <= 0x20B8) return PbUnicodeGenc.SYMBOL_CURRENCY;
						}
						else if (0x20D0 <= codePoint && codePoint <= 0x20E1) {
							// Nonspacing and enclosing marks interleave. 0x20E1 is nonspacing
							// between two enclosing runs.
							if (0x20D0 <= codePoint && codePoint <= 0x20DC) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x20DD <= codePoint && codePoint <= 0x20E0) return PbUnicodeGenc.MARK_ENCLOSING;
							if (codePoint == 0x20E1) return PbUnicodeGenc.MARK_NONSPACING;
						}
						else if (0x20E2 <= codePoint && codePoint <= 0x20E4) return PbUnicodeGenc.MARK_ENCLOSING;
					}
				}
				else if (0x20E5 <= codePoint && codePoint <= 0x214F) {
					if (0x20E5 <= codePoint && codePoint <= 0x2112) {
						if (0x20E5 <= codePoint && codePoint <= 0x2102) {
							// 0x20F1 to 0x20FF fall through as unassigned, so the letterlike
							// symbols start at 0x2100.
							if (0x20E5 <= codePoint && codePoint <= 0x20F0) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2100 <= codePoint && codePoint <= 0x2101) return PbUnicodeGenc.SYMBOL_OTHER;
							// Letterlike symbols mix letters and symbols value by value. Each
							// single-value return here is an exception inside a symbol run.
							if (codePoint == 0x2102) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2103 <= codePoint && codePoint <= 0x2109) {
							if (0x2103 <= codePoint && codePoint <= 0x2106) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2107) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2108 <= codePoint && codePoint <= 0x2109) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x210A <= codePoint && codePoint <= 0x210F) {
							if (codePoint == 0x210A) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x210B <= codePoint && codePoint <= 0x210D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x210E <= codePoint && codePoint <= 0x210F) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2110 <= codePoint && codePoint <= 0x2112) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2113 <= codePoint && codePoint <= 0x2127) {
						if (0x2113 <= codePoint && codePoint <= 0x2115) {
							if (codePoint == 0x2113) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2114) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2115) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2116 <= codePoint && codePoint <= 0x2123) {
							if (0x2116 <= codePoint && codePoint <= 0x2118) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2119 <= codePoint && codePoint <= 0x211D) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x211E <= codePoint && codePoint <= 0x2123) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2124 <= codePoint && codePoint <= 0x2126) {
							if (codePoint == 0x2124) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2125) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x2126) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2127) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2128 <= codePoint && codePoint <= 0x213B) {
						if (0x2128 <= codePoint && codePoint <= 0x212D) {
							if (codePoint == 0x2128) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2129) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x212A <= codePoint && codePoint <= 0x212D) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x212E <= codePoint && codePoint <= 0x2133) {
							if (codePoint == 0x212E) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x212F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2130 <= codePoint && codePoint <= 0x2133) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2134 <= codePoint && codePoint <= 0x2139) {
							if (codePoint == 0x2134) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2135 to 0x2138 are the only values in this region that are
							// LETTER_OTHER.
							if (0x2135 <= codePoint && codePoint <= 0x2138) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x2139) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x213A <= codePoint && codePoint <= 0x213B) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x213C <= codePoint && codePoint <= 0x214F) {
						if (0x213C <= codePoint && codePoint <= 0x2144) {
							// 0x2140 to 0x2144 and 0x214B are math symbols, while 0x214A and
							// 0x214C to 0x214D are other symbols.
							if (0x213C <= codePoint && codePoint <= 0x213D) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x213E <= codePoint && codePoint <= 0x213F) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2140 <= codePoint && codePoint <= 0x2144) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2145 <= codePoint && codePoint <= 0x214A) {
							if (codePoint == 0x2145) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2146 <= codePoint && codePoint <= 0x2149) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x214A) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x214B <= codePoint && codePoint <= 0x214E) {
							if (codePoint == 0x214B) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x214C <= codePoint && codePoint <= 0x214D) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x214E) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x214F) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
				else if (0x2150 <= codePoint && codePoint <= 0x2426) {
					if (0x2150 <= codePoint && codePoint <= 0x219F) {
						if (0x2150 <= codePoint && codePoint <= 0x2183) {
							// Fractions are NUMBER_OTHER, while the run from 0x2160 to 0x2182 is
							// NUMBER_LETTER. 0x2183 and 0x2184 are a case pair in the middle of
							// the numbers.
							if (0x2150 <= codePoint && codePoint <= 0x215F) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2160 <= codePoint && codePoint <= 0x2182) return PbUnicodeGenc.NUMBER_LETTER;
							if (codePoint == 0x2183) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2184 <= codePoint && codePoint <= 0x2189) {
							if (codePoint == 0x2184) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2185 <= codePoint && codePoint <= 0x2188) return PbUnicodeGenc.NUMBER_LETTER;
							// 0x2189 ends the number forms, and 0x218A to 0x218F are unassigned.
							if (codePoint == 0x2189) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (0x2190 <= codePoint && codePoint <= 0x219B) {
							// Among the arrows, the math and other-symbol categories alternate at
							// irregular points. These boundaries cannot be derived from a pattern
							// and must be copied exactly.
							if (0x2190 <= codePoint && codePoint <= 0x2194) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2195 <= codePoint && codePoint <= 0x2199) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x219A <= codePoint && codePoint <= 0x219B) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x219C <= codePoint && codePoint <= 0x219F) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x21A0 <= codePoint && codePoint <= 0x21D1) {
						if (0x21A0 <= codePoint && codePoint <= 0x21A3) {
							if (codePoint == 0x21A0) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21A1 <= codePoint && codePoint <= 0x21A2) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21A3) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21A4 <= codePoint && codePoint <= 0x21AD) {
							if (0x21A4 <= codePoint && codePoint <= 0x21A5) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21A6) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21A7 <= codePoint && codePoint <= 0x21AD) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x21AE <= codePoint && codePoint <= 0x21CF) {
							if (codePoint == 0x21AE) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x21AF <= codePoint && codePoint <= 0x21CD) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x21CE <= codePoint && codePoint <= 0x21CF) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21D0 <= codePoint && codePoint <= 0x21D1) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x21D2 <= codePoint && codePoint <= 0x2328) {
						if (0x21D2 <= codePoint && codePoint <= 0x21D4) {
							if (codePoint == 0x21D2) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x21D3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x21D4) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x21D5 <= codePoint && codePoint <= 0x2307) {
							if (0x21D5 <= codePoint && codePoint <= 0x21F3) return PbUnicodeGenc.SYMBOL_OTHER;
							// A single long run, 0x21F4 to 0x22FF, is all math symbols.
							if (0x21F4 <= codePoint && codePoint <= 0x22FF) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2300 <= codePoint && codePoint <= 0x2307) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2308 <= codePoint && codePoint <= 0x2321) {
							if (0x2308 <= codePoint && codePoint <= 0x230B) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x230C <= codePoint && codePoint <= 0x231F) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2320 <= codePoint && codePoint <= 0x2321) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2322 <= codePoint && codePoint <= 0x2328) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2329 <= codePoint && codePoint <= 0x2426) {
						if (0x2329 <= codePoint && codePoint <= 0x237B) {
							// 0x2329 and 0x232A are an open/close pair inside an otherwise
							// all-symbol range.
							if (codePoint == 0x2329) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x232A) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x232B <= codePoint && codePoint <= 0x237B) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x237C <= codePoint && codePoint <= 0x23B3) {
							if (codePoint == 0x237C) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x237D <= codePoint && codePoint <= 0x239A) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x239B <= codePoint && codePoint <= 0x23B3) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x23B4 <= codePoint && codePoint <= 0x23E8) {
							if (0x23B4 <= codePoint && codePoint <= 0x23DB) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x23DC <= codePoint && codePoint <= 0x23E1) return PbUnicodeGenc.SYMBOL_MATH;
							// The symbol run stops at 0x23E8, so 0x23E9 to 0x23FF are unassigned.
							if (0x23E2 <= codePoint && codePoint <= 0x23E8) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2400 <= codePoint && codePoint <= 0x2426) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
			}
			else if (0x2440 <= codePoint && codePoint <= 0x2CAB) {
				if (0x2440 <= codePoint && codePoint <= 0x2794) {
					if (0x2440 <= codePoint && codePoint <= 0x25FF) {
						if (0x2440 <= codePoint && codePoint <= 0x24E9) {
							// 0x244B to 0x245F fall between these two runs and are unassigned.
							if (0x2440 <= codePoint && codePoint <= 0x244A) return PbUnicodeGenc.SYMBOL_OTHER;
							// Enclosed numbers split in two. 0x2460 to 0x249B and 0x24EA to 0x24FF
							// are NUMBER_OTHER, and the letters between them are SYMBOL_OTHER.
							if (0x2460 <= codePoint && codePoint <= 0x249B) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x249C <= codePoint && codePoint <= 0x24E9) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x24EA <= codePoint && codePoint <= 0x25B7) {
							if (0x24EA <= codePoint && codePoint <= 0x24FF) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2500 <= codePoint && codePoint <= 0x25B6) return PbUnicodeGenc.SYMBOL_OTHER;
							// Isolated math symbols such as 0x25B7, 0x25C1 and 0x266F sit inside
							// long runs of other symbols, and each needs its own test.
							if (codePoint == 0x25B7) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x25B8 <= codePoint && codePoint <= 0x25F7) {
							if (0x25B8 <= codePoint && codePoint <= 0x25C0) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x25C1) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x25C2 <= codePoint && codePoint <= 0x25F7) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x25F8 <= codePoint && codePoint <= 0x25FF) return PbUnicodeGenc.SYMBOL_MATH;
					}
					else if (0x2600 <= codePoint && codePoint <= 0x274B) {
						if (0x2600 <= codePoint && codePoint <= 0x26CD) {
							if (0x2600 <= codePoint && codePoint <= 0x266E) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x266F) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2670 <= codePoint && codePoint <= 0x26CD) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x26CF <= codePoint && codePoint <= 0x26FF) {
							// 0x26CE, 0x26E2 and 0x26E4 to 0x26E7 are holes that fall through as
							// unassigned.
							if (0x26CF <= codePoint && codePoint <= 0x26E1) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x26E3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x26E8 <= codePoint && codePoint <= 0x26FF) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2701 <= codePoint && codePoint <= 0x2727) {
							// 0x2700, 0x2705, 0x270A, 0x270B and 0x2728 are holes in the dingbat
							// runs.
							if (0x2701 <= codePoint && codePoint <= 0x2704) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2706 <= codePoint && codePoint <= 0x2709) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x270C <= codePoint && codePoint <= 0x2727) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2729 <= codePoint && codePoint <= 0x274B) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x274D <= codePoint && codePoint <= 0x276D) {
						if (0x274D <= codePoint && codePoint <= 0x275E) {
							// 0x274C, 0x274E, 0x2753 to 0x2755, 0x275F and 0x2760 are not covered.
							if (codePoint == 0x274D) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x274F <= codePoint && codePoint <= 0x2752) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2756 <= codePoint && codePoint <= 0x275E) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2761 <= codePoint && codePoint <= 0x2769) {
							if (0x2761 <= codePoint && codePoint <= 0x2767) return PbUnicodeGenc.SYMBOL_OTHER;
							// From 0x2768 onward, open and close punctuation strictly alternate,
							// with even values open and odd values close. For example, 0x2768 is
							// open and 0x2769 is close. This continues through 0x2775.
							if (codePoint == 0x2768) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2769) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x276A <= codePoint && codePoint <= 0x276C) {
							if (codePoint == 0x276A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x276B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x276C) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x276D) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x276E <= codePoint && codePoint <= 0x2794) {
						if (0x276E <= codePoint && codePoint <= 0x2770) {
							if (codePoint == 0x276E) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x276F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2770) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2771 <= codePoint && codePoint <= 0x2773) {
							if (codePoint == 0x2771) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2772) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2773) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2774 <= codePoint && codePoint <= 0x2793) {
							if (codePoint == 0x2774) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2775) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x2795 to 0x2797 fall between this band and the next, so they are
							// unassigned.
							if (0x2776 <= codePoint && codePoint <= 0x2793) return PbUnicodeGenc.NUMBER_OTHER;
						}
						else if (codePoint == 0x2794) return PbUnicodeGenc.SYMBOL_OTHER;
					}
				}
				else if (0x2798 <= codePoint && codePoint <= 0x2995) {
					if (0x2798 <= codePoint && codePoint <= 0x27E7) {
						if (0x2798 <= codePoint && codePoint <= 0x27C4) {
							// 0x27B0 and 0x27BF are holes.
							if (0x2798 <= codePoint && codePoint <= 0x27AF) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x27B1 <= codePoint && codePoint <= 0x27BE) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x27C0 <= codePoint && codePoint <= 0x27C4) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x27C5 <= codePoint && codePoint <= 0x27CA) {
							if (codePoint == 0x27C5) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27C6) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x27CB and 0x27CD to 0x27CF are not covered.
							if (0x27C7 <= codePoint && codePoint <= 0x27CA) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x27CC <= codePoint && codePoint <= 0x27E6) {
							if (codePoint == 0x27CC) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x27D0 <= codePoint && codePoint <= 0x27E5) return PbUnicodeGenc.SYMBOL_MATH;
							if (codePoint == 0x27E6) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x27E7) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x27E8 <= codePoint && codePoint <= 0x28FF) {
						if (0x27E8 <= codePoint && codePoint <= 0x27EA) {
							// The bracket pairs continue to alternate open and close through
							// 0x27EF.
							if (codePoint == 0x27E8) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27E9) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x27EA) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x27EB <= codePoint && codePoint <= 0x27ED) {
							if (codePoint == 0x27EB) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x27EC) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27ED) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x27EE <= codePoint && codePoint <= 0x27FF) {
							if (codePoint == 0x27EE) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x27EF) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							// 0x27F0 to 0x27FF are math symbols, but the 0x2800 to 0x28FF run
							// right after them is SYMBOL_OTHER.
							if (0x27F0 <= codePoint && codePoint <= 0x27FF) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2800 <= codePoint && codePoint <= 0x28FF) return PbUnicodeGenc.SYMBOL_OTHER;
					}
					else if (0x2900 <= codePoint && codePoint <= 0x298B) {
						if (0x2900 <= codePoint && codePoint <= 0x2984) {
							if (0x2900 <= codePoint && codePoint <= 0x2982) return PbUnicodeGenc.SYMBOL_MATH;
							// In this run the parity of the bracket alternation differs from the
							// run before it. Here the odd values are open, so 0x2983 is open and
							// 0x2984 is close, through 0x2998.
							if (codePoint == 0x2983) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2984) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2985 <= codePoint && codePoint <= 0x2987) {
							if (codePoint == 0x2985) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2986) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2987) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2988 <= codePoint && codePoint <= 0x298A) {
							if (codePoint == 0x2988) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2989) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x298A) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x298B) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x298C <= codePoint && codePoint <= 0x2995) {
						if (0x298C <= codePoint && codePoint <= 0x298E) {
							if (codePoint == 0x298C) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x298D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x298E) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x298F <= codePoint && codePoint <= 0x2991) {
							if (codePoint == 0x298F) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2990) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2991) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2992 <= codePoint && codePoint <= 0x2994) {
							if (codePoint == 0x2992) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2993) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2994) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x2995) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
				}
				else if (0x2996 <= codePoint && codePoint <= 0x2C83) {
					if (0x2996 <= codePoint && codePoint <= 0x29FC) {
						if (0x2996 <= codePoint && codePoint <= 0x2998) {
							if (codePoint == 0x2996) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2997) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2998) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2999 <= codePoint && codePoint <= 0x29D9) {
							if (0x2999 <= codePoint && codePoint <= 0x29D7) return PbUnicodeGenc.SYMBOL_MATH;
							// 0x29D8 to 0x29DB and 0x29FC to 0x29FD are bracket pairs embedded in
							// the math-symbol runs.
							if (codePoint == 0x29D8) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x29D9) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x29DA <= codePoint && codePoint <= 0x29FB) {
							if (codePoint == 0x29DA) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x29DB) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x29DC <= codePoint && codePoint <= 0x29FB) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (codePoint == 0x29FC) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x29FD <= codePoint && codePoint <= 0x2C60) {
						if (0x29FD <= codePoint && codePoint <= 0x2B2F) {
							if (codePoint == 0x29FD) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x29FE <= codePoint && codePoint <= 0x2AFF) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2B00 <= codePoint && codePoint <= 0x2B2F) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2B30 <= codePoint && codePoint <= 0x2B4C) {
							// 0x2B45 and 0x2B46 are other symbols inside a math run, and 0x2B4D to
							// 0x2B4F are unassigned.
							if (0x2B30 <= codePoint && codePoint <= 0x2B44) return PbUnicodeGenc.SYMBOL_MATH;
							if (0x2B45 <= codePoint && codePoint <= 0x2B46) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2B47 <= codePoint && codePoint <= 0x2B4C) return PbUnicodeGenc.SYMBOL_MATH;
						}
						else if (0x2B50 <= codePoint && codePoint <= 0x2C5E) {
							// 0x2B5A to 0x2BFF, 0x2C2F and 0x2C5F are unassigned. The uppercase
							// and lowercase runs are each 47 values long, so for example 0x2C00
							// pairs with 0x2C30.
							if (0x2B50 <= codePoint && codePoint <= 0x2B59) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2C00 <= codePoint && codePoint <= 0x2C2E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C30 <= codePoint && codePoint <= 0x2C5E) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x2C60) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2C61 <= codePoint && codePoint <= 0x2C70) {
						if (0x2C61 <= codePoint && codePoint <= 0x2C66) {
							// In this range case is irregular and is set value by value.
							if (codePoint == 0x2C61) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (0x2C62 <= codePoint && codePoint <= 0x2C64) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C65 <= codePoint && codePoint <= 0x2C66) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C67 <= codePoint && codePoint <= 0x2C69) {
							if (codePoint == 0x2C67) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C68) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C69) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C6A <= codePoint && codePoint <= 0x2C6C) {
							if (codePoint == 0x2C6A) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C6B) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C6C) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C6D <= codePoint && codePoint <= 0x2C70) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2C71 <= codePoint && codePoint <= 0x2C83) {
						if (0x2C71 <= codePoint && codePoint <= 0x2C74) {
							if (codePoint == 0x2C71) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C72) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C73 <= codePoint && codePoint <= 0x2C74) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C75 <= codePoint && codePoint <= 0x2C7D) {
							if (codePoint == 0x2C75) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (0x2C76 <= codePoint && codePoint <= 0x2C7C) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2C7D is a modifier letter within the cased letters.
							if (codePoint == 0x2C7D) return PbUnicodeGenc.LETTER_MODIFIER;
						}
						else if (0x2C7E <= codePoint && codePoint <= 0x2C82) {
							// From 0x2C80 through 0x2CE3 the case alternates, with even values
							// uppercase and odd values lowercase. For example, 0x2C80 is uppercase
							// and 0x2C81 is lowercase.
							if (0x2C7E <= codePoint && codePoint <= 0x2C80) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C81) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C82) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C83) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
				else if (0x2C84 <= codePoint && codePoint <= 0x2CAB) {
					if (0x2C84 <= codePoint && codePoint <= 0x2C8D) {
						if (0x2C84 <= codePoint && codePoint <= 0x2C86) {
							if (codePoint == 0x2C84) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C85) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C86) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C87 <= codePoint && codePoint <= 0x2C89) {
							if (codePoint == 0x2C87) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C88) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C89) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C8A <= codePoint && codePoint <= 0x2C8C) {
							if (codePoint == 0x2C8A) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C8B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C8C) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C8D) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2C8E <= codePoint && codePoint <= 0x2C97) {
						if (0x2C8E <= codePoint && codePoint <= 0x2C90) {
							if (codePoint == 0x2C8E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C8F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C90) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C91 <= codePoint && codePoint <= 0x2C93) {
							if (codePoint == 0x2C91) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C92) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C93) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C94 <= codePoint && codePoint <= 0x2C96) {
							if (codePoint == 0x2C94) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C95) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C96) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2C97) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2C98 <= codePoint && codePoint <= 0x2CA1) {
						if (0x2C98 <= codePoint && codePoint <= 0x2C9A) {
							if (codePoint == 0x2C98) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C99) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C9A) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2C9B <= codePoint && codePoint <= 0x2C9D) {
							if (codePoint == 0x2C9B) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2C9C) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C9D) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2C9E <= codePoint && codePoint <= 0x2CA0) {
							if (codePoint == 0x2C9E) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2C9F) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CA1) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CA2 <= codePoint && codePoint <= 0x2CAB) {
						if (0x2CA2 <= codePoint && codePoint <= 0x2CA4) {
							if (codePoint == 0x2CA2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CA5 <= codePoint && codePoint <= 0x2CA7) {
							if (codePoint == 0x2CA5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CA6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA7) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CA8 <= codePoint && codePoint <= 0x2CAA) {
							if (codePoint == 0x2CA8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CA9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CAA) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CAB) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
			}
			else if (0x2CAC <= codePoint && codePoint <= 0x30A0) {
				if (0x2CAC <= codePoint && codePoint <= 0x2CD3) {
					if (0x2CAC <= codePoint && codePoint <= 0x2CB5) {
						if (0x2CAC <= codePoint && codePoint <= 0x2CAE) {
							if (codePoint == 0x2CAC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CAD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CAE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CAF <= codePoint && codePoint <= 0x2CB1) {
							if (codePoint == 0x2CAF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB1) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CB2 <= codePoint && codePoint <= 0x2CB4) {
							if (codePoint == 0x2CB2) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB4) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CB5) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CB6 <= codePoint && codePoint <= 0x2CBF) {
						if (0x2CB6 <= codePoint && codePoint <= 0x2CB8) {
							if (codePoint == 0x2CB6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CB7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CB8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CB9 <= codePoint && codePoint <= 0x2CBB) {
							if (codePoint == 0x2CB9) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CBA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CBB) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CBC <= codePoint && codePoint <= 0x2CBE) {
							if (codePoint == 0x2CBC) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CBD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CBE) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CBF) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CC0 <= codePoint && codePoint <= 0x2CC9) {
						if (0x2CC0 <= codePoint && codePoint <= 0x2CC2) {
							if (codePoint == 0x2CC0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CC3 <= codePoint && codePoint <= 0x2CC5) {
							if (codePoint == 0x2CC3) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC5) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CC6 <= codePoint && codePoint <= 0x2CC8) {
							if (codePoint == 0x2CC6) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CC7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CC8) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CC9) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CCA <= codePoint && codePoint <= 0x2CD3) {
						if (0x2CCA <= codePoint && codePoint <= 0x2CCC) {
							if (codePoint == 0x2CCA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CCB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CCC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CCD <= codePoint && codePoint <= 0x2CCF) {
							if (codePoint == 0x2CCD) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CCE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CCF) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CD0 <= codePoint && codePoint <= 0x2CD2) {
							if (codePoint == 0x2CD0) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD2) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CD3) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
				}
				else if (0x2CD4 <= codePoint && codePoint <= 0x2E02) {
					if (0x2CD4 <= codePoint && codePoint <= 0x2CDD) {
						if (0x2CD4 <= codePoint && codePoint <= 0x2CD6) {
							if (codePoint == 0x2CD4) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD5) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD6) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CD7 <= codePoint && codePoint <= 0x2CD9) {
							if (codePoint == 0x2CD7) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CD8) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CD9) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CDA <= codePoint && codePoint <= 0x2CDC) {
							if (codePoint == 0x2CDA) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CDB) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CDC) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (codePoint == 0x2CDD) return PbUnicodeGenc.LETTER_LOWERCASE;
					}
					else if (0x2CDE <= codePoint && codePoint <= 0x2CED) {
						if (0x2CDE <= codePoint && codePoint <= 0x2CE0) {
							if (codePoint == 0x2CDE) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CDF) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CE0) return PbUnicodeGenc.LETTER_UPPERCASE;
						}
						else if (0x2CE1 <= codePoint && codePoint <= 0x2CE4) {
							if (codePoint == 0x2CE1) return PbUnicodeGenc.LETTER_LOWERCASE;
							if (codePoint == 0x2CE2) return PbUnicodeGenc.LETTER_UPPERCASE;
							// The alternation ends here. 0x2CE3 and 0x2CE4 are both lowercase, and
							// 0x2CE5 to 0x2CEA are symbols.
							if (0x2CE3 <= codePoint && codePoint <= 0x2CE4) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2CE5 <= codePoint && codePoint <= 0x2CEC) {
							if (0x2CE5 <= codePoint && codePoint <= 0x2CEA) return PbUnicodeGenc.SYMBOL_OTHER;
							// After the symbols the parity flips: 0x2CEB and 0x2CED are uppercase,
							// while 0x2CEC and 0x2CEE are lowercase.
							if (codePoint == 0x2CEB) return PbUnicodeGenc.LETTER_UPPERCASE;
							if (codePoint == 0x2CEC) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (codePoint == 0x2CED) return PbUnicodeGenc.LETTER_UPPERCASE;
					}
					else if (0x2CEE <= codePoint && codePoint <= 0x2DA6) {
						if (0x2CEE <= codePoint && codePoint <= 0x2CFC) {
							if (codePoint == 0x2CEE) return PbUnicodeGenc.LETTER_LOWERCASE;
							// 0x2CF2 to 0x2CF8 are unassigned.
							if (0x2CEF <= codePoint && codePoint <= 0x2CF1) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2CF9 <= codePoint && codePoint <= 0x2CFC) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x2CFD <= codePoint && codePoint <= 0x2D25) {
							if (codePoint == 0x2CFD) return PbUnicodeGenc.NUMBER_OTHER;
							if (0x2CFE <= codePoint && codePoint <= 0x2CFF) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2D26 to 0x2D2F are unassigned.
							if (0x2D00 <= codePoint && codePoint <= 0x2D25) return PbUnicodeGenc.LETTER_LOWERCASE;
						}
						else if (0x2D30 <= codePoint && codePoint <= 0x2D96) {
							// 0x2D66 to 0x2D6E, 0x2D70 to 0x2D7F and 0x2D97 to 0x2D9F are
							// unassigned.
							if (0x2D30 <= codePoint && codePoint <= 0x2D65) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x2D6F) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x2D80 <= codePoint && codePoint <= 0x2D96) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DA0 <= codePoint && codePoint <= 0x2DA6) return PbUnicodeGenc.LETTER_OTHER;
					}
					else if (0x2DA8 <= codePoint && codePoint <= 0x2E02) {
						if (0x2DA8 <= codePoint && codePoint <= 0x2DBE) {
							// These LETTER_OTHER runs are each seven values long with one
							// unassigned value between them. For example, 0x2DA7, 0x2DAF and
							// 0x2DB7 fall through as unassigned.
							if (0x2DA8 <= codePoint && codePoint <= 0x2DAE) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DB0 <= codePoint && codePoint <= 0x2DB6) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DB8 <= codePoint && codePoint <= 0x2DBE) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DC0 <= codePoint && codePoint <= 0x2DD6) {
							if (0x2DC0 <= codePoint && codePoint <= 0x2DC6) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DC8 <= codePoint && codePoint <= 0x2DCE) return PbUnicodeGenc.LETTER_OTHER;
							if (0x2DD0 <= codePoint && codePoint <= 0x2DD6) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (0x2DD8 <= codePoint && codePoint <= 0x2E01) {
							if (0x2DD8 <= codePoint && codePoint <= 0x2DDE) return PbUnicodeGenc.LETTER_OTHER;
							// 0x2DE0 to 0x2DFF are nonspacing marks, and the punctuation starts at
							// 0x2E00.
							if (0x2DE0 <= codePoint && codePoint <= 0x2DFF) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x2E00 <= codePoint && codePoint <= 0x2E01) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (codePoint == 0x2E02) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
					}
				}
				else if (0x2E03 <= codePoint && codePoint <= 0x3007) {
					if (0x2E03 <= codePoint && codePoint <= 0x2E16) {
						if (0x2E03 <= codePoint && codePoint <= 0x2E05) {
							// From 0x2E02 onward, initial and final quotes mostly pair up, with an
							// initial quote followed by a final quote. The mapping is still listed
							// value by value.
							if (codePoint == 0x2E03) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
							if (codePoint == 0x2E04) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E05) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E06 <= codePoint && codePoint <= 0x2E0A) {
							if (0x2E06 <= codePoint && codePoint <= 0x2E08) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E09) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E0A) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E0B <= codePoint && codePoint <= 0x2E0D) {
							if (codePoint == 0x2E0B) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E0C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E0D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E0E <= codePoint && codePoint <= 0x2E16) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x2E17 <= codePoint && codePoint <= 0x2E22) {
						if (0x2E17 <= codePoint && codePoint <= 0x2E1A) {
							// 0x2E17 and 0x2E1A are dashes inside punctuation runs.
							if (codePoint == 0x2E17) return PbUnicodeGenc.PUNCTUATION_DASH;
							if (0x2E18 <= codePoint && codePoint <= 0x2E19) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E1A) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x2E1B <= codePoint && codePoint <= 0x2E1D) {
							if (codePoint == 0x2E1B) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E1C) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E1D) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (0x2E1E <= codePoint && codePoint <= 0x2E21) {
							if (0x2E1E <= codePoint && codePoint <= 0x2E1F) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (codePoint == 0x2E20) return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE;
							if (codePoint == 0x2E21) return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE;
						}
						else if (codePoint == 0x2E22) return PbUnicodeGenc.PUNCTUATION_OPEN;
					}
					else if (0x2E23 <= codePoint && codePoint <= 0x2E31) {
						if (0x2E23 <= codePoint && codePoint <= 0x2E25) {
							if (codePoint == 0x2E23) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2E24) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2E25) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x2E26 <= codePoint && codePoint <= 0x2E28) {
							if (codePoint == 0x2E26) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x2E27) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x2E28) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x2E29 <= codePoint && codePoint <= 0x2E2F) {
							if (codePoint == 0x2E29) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (0x2E2A <= codePoint && codePoint <= 0x2E2E) return PbUnicodeGenc.PUNCTUATION_OTHER;
							// 0x2E2F is a modifier letter among punctuation.
							if (codePoint == 0x2E2F) return PbUnicodeGenc.LETTER_MODIFIER;
						}
						else if (0x2E30 <= codePoint && codePoint <= 0x2E31) return PbUnicodeGenc.PUNCTUATION_OTHER;
					}
					else if (0x2E80 <= codePoint && codePoint <= 0x3007) {
						if (0x2E80 <= codePoint && codePoint <= 0x2FD5) {
							// 0x2E9A, 0x2EF4 to 0x2EFF, 0x2FD6 to 0x2FEF and 0x2FFC to 0x2FFF are
							// holes.
							if (0x2E80 <= codePoint && codePoint <= 0x2E99) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2E9B <= codePoint && codePoint <= 0x2EF3) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x2F00 <= codePoint && codePoint <= 0x2FD5) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x2FF0 <= codePoint && codePoint <= 0x3003) {
							if (0x2FF0 <= codePoint && codePoint <= 0x2FFB) return PbUnicodeGenc.SYMBOL_OTHER;
							// 0x3000 is a space separator.
							if (codePoint == 0x3000) return PbUnicodeGenc.SEPARATOR_SPACE;
							if (0x3001 <= codePoint && codePoint <= 0x3003) return PbUnicodeGenc.PUNCTUATION_OTHER;
						}
						else if (0x3004 <= codePoint && codePoint <= 0x3006) {
							if (codePoint == 0x3004) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x3005) return PbUnicodeGenc.LETTER_MODIFIER;
							if (codePoint == 0x3006) return PbUnicodeGenc.LETTER_OTHER;
						}
						else if (codePoint == 0x3007) return PbUnicodeGenc.NUMBER_LETTER;
					}
				}
				else if (0x3008 <= codePoint && codePoint <= 0x30A0) {
					if (0x3008 <= codePoint && codePoint <= 0x3011) {
						if (0x3008 <= codePoint && codePoint <= 0x300A) {
							// From 0x3008 through 0x301B, the open and close brackets alternate,
							// with even values open and odd values close, except that 0x3012 and
							// 0x3013 are symbols.
							if (codePoint == 0x3008) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3009) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x300A) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x300B <= codePoint && codePoint <= 0x300D) {
							if (codePoint == 0x300B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x300C) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x300D) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x300E <= codePoint && codePoint <= 0x3010) {
							if (codePoint == 0x300E) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x300F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3010) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (codePoint == 0x3011) return PbUnicodeGenc.PUNCTUATION_CLOSE;
					}
					else if (0x3012 <= codePoint && codePoint <= 0x301C) {
						if (0x3012 <= codePoint && codePoint <= 0x3015) {
							if (0x3012 <= codePoint && codePoint <= 0x3013) return PbUnicodeGenc.SYMBOL_OTHER;
							if (codePoint == 0x3014) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3015) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (0x3016 <= codePoint && codePoint <= 0x3018) {
							if (codePoint == 0x3016) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x3017) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3018) return PbUnicodeGenc.PUNCTUATION_OPEN;
						}
						else if (0x3019 <= codePoint && codePoint <= 0x301B) {
							if (codePoint == 0x3019) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x301A) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (codePoint == 0x301B) return PbUnicodeGenc.PUNCTUATION_CLOSE;
						}
						else if (codePoint == 0x301C) return PbUnicodeGenc.PUNCTUATION_DASH;
					}
					else if (0x301D <= codePoint && codePoint <= 0x303B) {
						if (0x301D <= codePoint && codePoint <= 0x3020) {
							// 0x301D opens, while both 0x301E and 0x301F close, so these two do
							// not alternate.
							if (codePoint == 0x301D) return PbUnicodeGenc.PUNCTUATION_OPEN;
							if (0x301E <= codePoint && codePoint <= 0x301F) return PbUnicodeGenc.PUNCTUATION_CLOSE;
							if (codePoint == 0x3020) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x3021 <= codePoint && codePoint <= 0x3030) {
							if (0x3021 <= codePoint && codePoint <= 0x3029) return PbUnicodeGenc.NUMBER_LETTER;
							if (0x302A <= codePoint && codePoint <= 0x302F) return PbUnicodeGenc.MARK_NONSPACING;
							if (codePoint == 0x3030) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
						else if (0x3031 <= codePoint && codePoint <= 0x303A) {
							if (0x3031 <= codePoint && codePoint <= 0x3035) return PbUnicodeGenc.LETTER_MODIFIER;
							if (0x3036 <= codePoint && codePoint <= 0x3037) return PbUnicodeGenc.SYMBOL_OTHER;
							if (0x3038 <= codePoint && codePoint <= 0x303A) return PbUnicodeGenc.NUMBER_LETTER;
						}
						else if (codePoint == 0x303B) return PbUnicodeGenc.LETTER_MODIFIER;
					}
					else if (0x303C <= codePoint && codePoint <= 0x30A0) {
						if (0x303C <= codePoint && codePoint <= 0x303F) {
							if (codePoint == 0x303C) return PbUnicodeGenc.LETTER_OTHER;
							if (codePoint == 0x303D) return PbUnicodeGenc.PUNCTUATION_OTHER;
							if (0x303E <= codePoint && codePoint <= 0x303F) return PbUnicodeGenc.SYMBOL_OTHER;
						}
						else if (0x3041 <= codePoint && codePoint <= 0x309C) {
							// 0x3040, 0x3097 and 0x3098 are unassigned.
							if (0x3041 <= codePoint && codePoint <= 0x3096) return PbUnicodeGenc.LETTER_OTHER;
							if (0x3099 <= codePoint && codePoint <= 0x309A) return PbUnicodeGenc.MARK_NONSPACING;
							if (0x309B <= codePoint && codePoint <= 0x309C) return PbUnicodeGenc.SYMBOL_MODIFIER;
						}
						else if (0x309D <= codePoint && codePoint <= 0x30A0) {
							if (0x309D <= codePoint && codePoint <= 0x309E) return PbUnicodeGenc.LETTER_MODIFIER;
							if (codePoint == 0x309F) return PbUnicodeGenc.LETTER_OTHER;
							// 0x30A0 is a dash and the last value this method handles. Everything
							// above it falls through as unassigned.
							if (codePoint == 0x30A0) return PbUnicodeGenc.PUNCTUATION_DASH;
						}
					}
				}
			}
			// This is the only fall-through result. It covers inputs below 0x1E69 or above 0x30A0,
			// negative ints, and every hole left between the ranges tested above. The method never
			// returns null.
			return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
	}

    /**
     * Returns the category of a code point from 12449 upward as a hand-unrolled range tree. Each
     * outer test brackets the union of its inner tests, so a value is compared about five times
     * instead of scanning a list. A value below 12449 or above 1114109 matches no branch and falls
     * through to OTHER_NOT_ASSIGNED. When editing, keep every outer bound equal to the lowest and
     * highest inner bound it guards. If an outer range is too narrow, the inner ranges it hides
     * silently become OTHER_NOT_ASSIGNED.
     */
    private static PbUnicodeGenc lookupPart4(int input) {
        // First split, at 42827/42828. The four top-level branches do not overlap and are tested
        // in ascending order, so at most one of them is ever entered.
        if (input >= 12449 && input <= 42827) {
            if (input >= 12449 && input <= 42561) {
                // Inside a block, a value that hits no inner range is not an error. It drops out
                // of every enclosing if and reaches the final OTHER_NOT_ASSIGNED return. For
                // example, 12544 passes the test for 12543..12686 but none of its three inner
                // ranges, so it is reported as not assigned.
                if (input >= 12449 && input <= 12727) {
                    if (input >= 12449 && input <= 12542) {
                        // A single point (12539) splits the run of LETTER_OTHER. Example: 12538
                        // gives LETTER_OTHER, 12539 gives PUNCTUATION_OTHER and 12540 gives
                        // LETTER_MODIFIER.
                        if (input >= 12449 && input <= 12538) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 12539) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 12540 && input <= 12542) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 12543 && input <= 12686) {
                        // The inner ranges here skip 12544..12548 and 12590..12592, and 12687 lies
                        // between this block and the next. All of those values are reported as
                        // OTHER_NOT_ASSIGNED.
                        if (input == 12543) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12549 && input <= 12589) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12593 && input <= 12686) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 12688 && input <= 12703) {
                        if (input >= 12688 && input <= 12689) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12690 && input <= 12693) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12694 && input <= 12703) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12704 && input <= 12727) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 12736 && input <= 12991) {
                    // Values 12728..12735 lie between the preceding block and this one, so they
                    // reach no branch and are reported as not assigned.
                    if (input >= 12736 && input <= 12830) {
                        // 12772..12783 is a hole inside this block. Only the three listed inner
                        // ranges return a category.
                        if (input >= 12736 && input <= 12771) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12784 && input <= 12799) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12800 && input <= 12830) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12832 && input <= 12895) {
                        if (input >= 12832 && input <= 12841) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12842 && input <= 12880) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12881 && input <= 12895) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 12896 && input <= 12976) {
                        if (input >= 12896 && input <= 12927) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12928 && input <= 12937) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12938 && input <= 12976) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12977 && input <= 12991) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                } else if (input >= 12992 && input <= 42231) {
                    if (input >= 12992 && input <= 19893) {
                        // 13055 is a one-value hole between the first two inner ranges.
                        // 19894..19903 is another hole, between this block and the next.
                        if (input >= 12992 && input <= 13054) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 13056 && input <= 13311) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 13312 && input <= 19893) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 19904 && input <= 40980) {
                        if (input >= 19904 && input <= 19967) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 19968 && input <= 40907) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 40960 && input <= 40980) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 40981 && input <= 42182) {
                        // 40981 is a lone LETTER_MODIFIER between two LETTER_OTHER runs.
                        // 42125..42127 and 42183..42191 are holes.
                        if (input == 40981) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 40982 && input <= 42124) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 42128 && input <= 42182) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 42192 && input <= 42231) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 42232 && input <= 42561) {
                    if (input >= 42232 && input <= 42507) {
                        if (input >= 42232 && input <= 42237) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42238 && input <= 42239) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42240 && input <= 42507) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42508 && input <= 42527) {
                        if (input == 42508) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42509 && input <= 42511) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42512 && input <= 42527) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42528 && input <= 42560) {
                        // Digits occupy 42528..42537, so NUMBER_DECIMAL_DIGIT applies to exactly
                        // ten values here. The branch for 42538..42539 leaves 42540..42559
                        // unassigned before the case pairs begin at 42560.
                        if (input >= 42528 && input <= 42537) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 42538 && input <= 42539) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 42560) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42561) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42562 && input <= 42603) {
                if (input >= 42562 && input <= 42571) {
                    if (input >= 42562 && input <= 42564) {
                        if (input == 42562) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42563) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42564) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42565 && input <= 42567) {
                        if (input == 42565) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42566) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42567) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42568 && input <= 42570) {
                        if (input == 42568) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42569) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42570) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42571) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42572 && input <= 42581) {
                    if (input >= 42572 && input <= 42574) {
                        if (input == 42572) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42573) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42574) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42575 && input <= 42577) {
                        if (input == 42575) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42576) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42577) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42578 && input <= 42580) {
                        if (input == 42578) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42579) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42580) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42581) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42582 && input <= 42591) {
                    if (input >= 42582 && input <= 42584) {
                        if (input == 42582) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42583) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42584) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42585 && input <= 42587) {
                        if (input == 42585) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42586) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42587) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42588 && input <= 42590) {
                        if (input == 42588) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42589) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42590) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42591) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42594 && input <= 42603) {
                    if (input >= 42594 && input <= 42596) {
                        if (input == 42594) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42595) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42596) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42597 && input <= 42599) {
                        if (input == 42597) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42598) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42599) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42600 && input <= 42602) {
                        if (input == 42600) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42601) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42602) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42603) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42604 && input <= 42785) {
                if (input >= 42604 && input <= 42624) {
                    // The case-pair run ends at 42605. 42606 is LETTER_OTHER, followed by marks
                    // and punctuation. The pattern of even values upper does not apply to
                    // 42606..42623.
                    if (input >= 42604 && input <= 42606) {
                        if (input == 42604) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42605) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42606) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42607 && input <= 42611) {
                        // Of the three mark kinds in this table, 42608..42610 are the only
                        // MARK_ENCLOSING values in this method. 42612..42619 is a hole.
                        if (input == 42607) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 42608 && input <= 42610) {
                            return PbUnicodeGenc.MARK_ENCLOSING;
                        } else if (input == 42611) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 42620 && input <= 42623) {
                        if (input >= 42620 && input <= 42621) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 42622) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 42623) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input == 42624) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42625 && input <= 42634) {
                    if (input >= 42625 && input <= 42627) {
                        if (input == 42625) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42626) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42627) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42628 && input <= 42630) {
                        if (input == 42628) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42629) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42630) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42631 && input <= 42633) {
                        if (input == 42631) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42632) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42633) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input == 42634) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42635 && input <= 42644) {
                    if (input >= 42635 && input <= 42637) {
                        if (input == 42635) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42636) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42637) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42638 && input <= 42640) {
                        if (input == 42638) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42639) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42640) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42641 && input <= 42643) {
                        if (input == 42641) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42642) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42643) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input == 42644) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42645 && input <= 42785) {
                    if (input >= 42645 && input <= 42647) {
                        if (input == 42645) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42646) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42647) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42656 && input <= 42737) {
                        if (input >= 42656 && input <= 42725) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 42726 && input <= 42735) {
                            // NUMBER_LETTER covers 42726..42735, which is ten values.
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 42736 && input <= 42737) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 42738 && input <= 42783) {
                        // 42744..42751 is a hole. SYMBOL_MODIFIER then starts at 42752, and
                        // 42784..42785 return to SYMBOL_MODIFIER after a LETTER_MODIFIER run.
                        if (input >= 42738 && input <= 42743) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42752 && input <= 42774) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input >= 42775 && input <= 42783) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 42784 && input <= 42785) {
                        return PbUnicodeGenc.SYMBOL_MODIFIER;
                    }
                }
            } else if (input >= 42786 && input <= 42827) {
                // The case pairs restart at 42786 with even values upper.
                if (input >= 42786 && input <= 42795) {
                    if (input >= 42786 && input <= 42788) {
                        if (input == 42786) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42787) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42788) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42789 && input <= 42791) {
                        if (input == 42789) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42790) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42791) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42792 && input <= 42794) {
                        if (input == 42792) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42793) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42794) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42795) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42796 && input <= 42807) {
                    if (input >= 42796 && input <= 42798) {
                        if (input == 42796) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42797) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42798) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42799 && input <= 42803) {
                        // The even-upper pattern breaks here. 42799 is odd and 42800 is even, yet
                        // all three values 42799..42801 are LETTER_LOWERCASE. The alternation
                        // resumes at 42802, where even values are again upper.
                        if (input >= 42799 && input <= 42801) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42802) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42803) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42804 && input <= 42806) {
                        if (input == 42804) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42805) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42806) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42807) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42808 && input <= 42817) {
                    if (input >= 42808 && input <= 42810) {
                        if (input == 42808) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42809) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42810) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42811 && input <= 42813) {
                        if (input == 42811) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42812) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42813) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42814 && input <= 42816) {
                        if (input == 42814) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42815) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42816) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42817) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42818 && input <= 42827) {
                    if (input >= 42818 && input <= 42820) {
                        if (input == 42818) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42819) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42820) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42821 && input <= 42823) {
                        if (input == 42821) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42822) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42823) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42824 && input <= 42826) {
                        if (input == 42824) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42825) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42826) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42827) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            }
        } else if (input >= 42828 && input <= 64286) {
            // The case pairs continue from 42828 with even values upper up to 42863.
            if (input >= 42828 && input <= 42874) {
                if (input >= 42828 && input <= 42837) {
                    if (input >= 42828 && input <= 42830) {
                        if (input == 42828) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42829) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42830) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42831 && input <= 42833) {
                        if (input == 42831) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42832) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42833) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42834 && input <= 42836) {
                        if (input == 42834) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42835) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42836) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42837) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42838 && input <= 42847) {
                    if (input >= 42838 && input <= 42840) {
                        if (input == 42838) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42839) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42840) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42841 && input <= 42843) {
                        if (input == 42841) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42842) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42843) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42844 && input <= 42846) {
                        if (input == 42844) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42845) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42846) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42847) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42848 && input <= 42857) {
                    if (input >= 42848 && input <= 42850) {
                        if (input == 42848) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42849) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42850) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42851 && input <= 42853) {
                        if (input == 42851) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42852) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42853) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42854 && input <= 42856) {
                        if (input == 42854) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42855) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42856) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42857) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42858 && input <= 42874) {
                    if (input >= 42858 && input <= 42860) {
                        if (input == 42858) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42859) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42860) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42861 && input <= 42863) {
                        if (input == 42861) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42862) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42863) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42864 && input <= 42873) {
                        // The pattern breaks again. 42864 is LETTER_MODIFIER, 42865..42872 are all
                        // LETTER_LOWERCASE, and 42873 is odd yet LETTER_UPPERCASE.
                        if (input == 42864) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42865 && input <= 42872) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42873) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42874) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42875 && input <= 43249) {
                if (input >= 42875 && input <= 42885) {
                    if (input >= 42875 && input <= 42878) {
                        // Odd values upper continues for 42875/42876. Then 42877 and 42878 are
                        // both upper, which restores even values upper from 42878 onward.
                        if (input == 42875) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42876) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 42877 && input <= 42878) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42879 && input <= 42881) {
                        if (input == 42879) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42880) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42881) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42882 && input <= 42884) {
                        if (input == 42882) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42883) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42884) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42885) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42886 && input <= 43014) {
                    // 42888 is a LETTER_MODIFIER inside the pair run, and 42889..42890 are
                    // SYMBOL_MODIFIER. After that, the last pair is 42891 upper and 42892 lower.
                    if (input >= 42886 && input <= 42888) {
                        if (input == 42886) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42887) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42888) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 42889 && input <= 42892) {
                        if (input >= 42889 && input <= 42890) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input == 42891) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42892) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 43003 && input <= 43013) {
                        if (input >= 43003 && input <= 43009) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43010) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43011 && input <= 43013) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 43014) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43015 && input <= 43064) {
                    if (input >= 43015 && input <= 43042) {
                        if (input >= 43015 && input <= 43018) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43019) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43020 && input <= 43042) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43043 && input <= 43047) {
                        // Spacing and non-spacing marks alternate in short runs here. 43043..43044
                        // and 43047 are spacing marks, and 43045..43046 are non-spacing marks.
                        if (input >= 43043 && input <= 43044) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43045 && input <= 43046) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43047) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43048 && input <= 43063) {
                        // 43052..43055 is a hole inside this block.
                        if (input >= 43048 && input <= 43051) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 43056 && input <= 43061) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 43062 && input <= 43063) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input == 43064) {
                        return PbUnicodeGenc.SYMBOL_CURRENCY;
                    }
                } else if (input >= 43065 && input <= 43249) {
                    // 43066..43071 and 43128..43135 are holes.
                    if (input >= 43065 && input <= 43127) {
                        if (input == 43065) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 43072 && input <= 43123) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43124 && input <= 43127) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 43136 && input <= 43203) {
                        if (input >= 43136 && input <= 43137) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43138 && input <= 43187) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43188 && input <= 43203) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43204 && input <= 43225) {
                        if (input == 43204) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43214 && input <= 43215) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43216 && input <= 43225) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    } else if (input >= 43232 && input <= 43249) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                }
            } else if (input >= 43250 && input <= 43632) {
                if (input >= 43250 && input <= 43347) {
                    if (input >= 43250 && input <= 43259) {
                        if (input >= 43250 && input <= 43255) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43256 && input <= 43258) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 43259) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43264 && input <= 43309) {
                        if (input >= 43264 && input <= 43273) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43274 && input <= 43301) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43302 && input <= 43309) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43310 && input <= 43345) {
                        if (input >= 43310 && input <= 43311) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43312 && input <= 43334) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43335 && input <= 43345) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43346 && input <= 43347) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 43359 && input <= 43452) {
                    if (input >= 43359 && input <= 43394) {
                        // 43389..43391 is a hole between the LETTER_OTHER run and the marks.
                        if (input == 43359) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43360 && input <= 43388) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43392 && input <= 43394) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43395 && input <= 43443) {
                        if (input == 43395) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43396 && input <= 43442) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43443) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43444 && input <= 43451) {
                        if (input >= 43444 && input <= 43445) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43446 && input <= 43449) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43450 && input <= 43451) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input == 43452) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43453 && input <= 43572) {
                    if (input >= 43453 && input <= 43471) {
                        if (input >= 43453 && input <= 43456) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43457 && input <= 43469) {
                            // 43470 is a hole between the punctuation run and the LETTER_MODIFIER
                            // at 43471.
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 43471) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 43472 && input <= 43560) {
                        // 43482..43485 and 43488..43519 are holes.
                        if (input >= 43472 && input <= 43481) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43486 && input <= 43487) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43520 && input <= 43560) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43561 && input <= 43570) {
                        if (input >= 43561 && input <= 43566) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43567 && input <= 43568) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43569 && input <= 43570) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43571 && input <= 43572) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 43573 && input <= 43632) {
                    if (input >= 43573 && input <= 43587) {
                        // 43575..43583 is a hole.
                        if (input >= 43573 && input <= 43574) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43584 && input <= 43586) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43587) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43588 && input <= 43597) {
                        if (input >= 43588 && input <= 43595) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43596) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43597) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43600 && input <= 43631) {
                        // 43598..43599 and 43610..43611 are holes.
                        if (input >= 43600 && input <= 43609) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43612 && input <= 43615) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43616 && input <= 43631) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 43632) {
                        return PbUnicodeGenc.LETTER_MODIFIER;
                    }
                }
            } else if (input >= 43633 && input <= 64286) {
                if (input >= 43633 && input <= 43704) {
                    if (input >= 43633 && input <= 43642) {
                        if (input >= 43633 && input <= 43638) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43639 && input <= 43641) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 43642) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43643 && input <= 43696) {
                        if (input == 43643) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43648 && input <= 43695) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43696) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43697 && input <= 43702) {
                        if (input == 43697) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43698 && input <= 43700) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43701 && input <= 43702) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43703 && input <= 43704) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43705 && input <= 44004) {
                    if (input >= 43705 && input <= 43712) {
                        if (input >= 43705 && input <= 43709) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43710 && input <= 43711) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43712) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43713 && input <= 43740) {
                        // 43715..43738 is a hole.
                        if (input == 43713) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43714) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43739 && input <= 43740) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43741 && input <= 44002) {
                        // 43744..43967 is a large hole reported as not assigned.
                        if (input == 43741) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 43742 && input <= 43743) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43968 && input <= 44002) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 44003 && input <= 44004) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 44005 && input <= 55238) {
                    if (input >= 44005 && input <= 44008) {
                        if (input == 44005) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 44006 && input <= 44007) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input == 44008) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 44009 && input <= 44012) {
                        if (input >= 44009 && input <= 44010) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input == 44011) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 44012) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 44013 && input <= 55203) {
                        // 44014..44015 and 44026..44031 are holes. 44032..55203 is one
                        // LETTER_OTHER range of 11172 values.
                        if (input == 44013) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 44016 && input <= 44025) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 44032 && input <= 55203) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 55216 && input <= 55238) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 55243 && input <= 64286) {
                    if (input >= 55243 && input <= 63743) {
                        // 55292..55295 is a hole before the surrogate range.
                        if (input >= 55243 && input <= 55291) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 55296 && input <= 57343) {
                            return PbUnicodeGenc.OTHER_SURROGATE;
                        } else if (input >= 57344 && input <= 63743) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        }
                    } else if (input >= 63744 && input <= 64217) {
                        // Three LETTER_OTHER ranges are kept separate so that the holes
                        // 64046..64047 and 64110..64111 report not assigned.
                        if (input >= 63744 && input <= 64045) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64048 && input <= 64109) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64112 && input <= 64217) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64256 && input <= 64285) {
                        // 64263..64274 and 64280..64284 are holes between the lowercase runs and
                        // 64285.
                        if (input >= 64256 && input <= 64262) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 64275 && input <= 64279) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 64285) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 64286) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                }
            }
        } else if (input >= 64287 && input <= 67679) {
            if (input >= 64287 && input <= 65091) {
                if (input >= 64287 && input <= 64830) {
                    if (input >= 64287 && input <= 64310) {
                        if (input >= 64287 && input <= 64296) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 64297) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 64298 && input <= 64310) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64312 && input <= 64321) {
                        // The holes here are 64311, 64317, 64319 and 64322, and 64325 follows just
                        // after this block. Each is a single value reported as not assigned.
                        if (input >= 64312 && input <= 64316) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 64318) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64320 && input <= 64321) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64323 && input <= 64829) {
                        // 64434..64466 is a hole.
                        if (input >= 64323 && input <= 64324) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64326 && input <= 64433) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64467 && input <= 64829) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 64830) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 64831 && input <= 65048) {
                    if (input >= 64831 && input <= 64967) {
                        if (input == 64831) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 64848 && input <= 64911) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64914 && input <= 64967) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65008 && input <= 65021) {
                        if (input >= 65008 && input <= 65019) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65020) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65021) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 65024 && input <= 65047) {
                        // 65024..65039 are non-spacing marks, and 65022..65023 before them are
                        // holes.
                        if (input >= 65024 && input <= 65039) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 65040 && input <= 65046) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65047) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input == 65048) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65049 && input <= 65081) {
                    if (input >= 65049 && input <= 65072) {
                        // 65050..65055 and 65063..65071 are holes.
                        if (input == 65049) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65056 && input <= 65062) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 65072) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65073 && input <= 65077) {
                        // 65073..65074 are PUNCTUATION_DASH and 65075..65076 are
                        // PUNCTUATION_CONNECTOR. This block then begins alternating open and close
                        // punctuation at 65077.
                        if (input >= 65073 && input <= 65074) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65075 && input <= 65076) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        } else if (input == 65077) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65078 && input <= 65080) {
                        if (input == 65078) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65079) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65080) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input == 65081) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 65082 && input <= 65091) {
                    if (input >= 65082 && input <= 65084) {
                        if (input == 65082) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65083) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65084) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65085 && input <= 65087) {
                        if (input == 65085) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65086) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65087) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65088 && input <= 65090) {
                        if (input == 65088) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65089) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65090) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input == 65091) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                }
            } else if (input >= 65092 && input <= 65338) {
                if (input >= 65092 && input <= 65113) {
                    if (input >= 65092 && input <= 65095) {
                        // 65092 closes the run. 65093..65094 are PUNCTUATION_OTHER and 65095/65096
                        // are another open/close pair.
                        if (input == 65092) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65093 && input <= 65094) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65095) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65096 && input <= 65103) {
                        if (input == 65096) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65097 && input <= 65100) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65101 && input <= 65103) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        }
                    } else if (input >= 65104 && input <= 65112) {
                        // 65107 is a hole between the two PUNCTUATION_OTHER runs.
                        if (input >= 65104 && input <= 65106) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65108 && input <= 65111) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65112) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        }
                    } else if (input == 65113) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 65114 && input <= 65128) {
                    if (input >= 65114 && input <= 65116) {
                        if (input == 65114) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65115) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65116) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65117 && input <= 65121) {
                        if (input == 65117) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65118) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65119 && input <= 65121) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65122 && input <= 65126) {
                        // 65122 and 65124..65126 are SYMBOL_MATH, and 65123 between them is
                        // PUNCTUATION_DASH.
                        if (input == 65122) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65123) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65124 && input <= 65126) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input == 65128) {
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                } else if (input >= 65129 && input <= 65289) {
                    // 65132..65135 and 65141 are holes.
                    if (input >= 65129 && input <= 65140) {
                        if (input == 65129) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input >= 65130 && input <= 65131) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65136 && input <= 65140) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65142 && input <= 65283) {
                        // 65277..65278 and 65280 are holes. 65279 is the only OTHER_FORMAT value
                        // in this block.
                        if (input >= 65142 && input <= 65276) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65279) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 65281 && input <= 65283) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65284 && input <= 65288) {
                        if (input == 65284) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input >= 65285 && input <= 65287) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65288) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input == 65289) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65290 && input <= 65338) {
                    if (input >= 65290 && input <= 65292) {
                        if (input == 65290) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65291) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65292) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65293 && input <= 65305) {
                        // Digits 65296..65305 are exactly ten values, as the range bounds show.
                        if (input == 65293) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65294 && input <= 65295) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65296 && input <= 65305) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    } else if (input >= 65306 && input <= 65312) {
                        if (input >= 65306 && input <= 65307) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65308 && input <= 65310) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 65311 && input <= 65312) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65313 && input <= 65338) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (input >= 65339 && input <= 65597) {
                if (input >= 65339 && input <= 65373) {
                    if (input >= 65339 && input <= 65341) {
                        // This block is a sequence of single-value tests for brackets, symbols and
                        // connectors between the two letter runs.
                        if (input == 65339) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65340) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65341) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65342 && input <= 65344) {
                        if (input == 65342) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input == 65343) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        } else if (input == 65344) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (input >= 65345 && input <= 65372) {
                        // 65345..65370 are 26 lowercase values.
                        if (input >= 65345 && input <= 65370) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 65371) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65372) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input == 65373) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65374 && input <= 65437) {
                    if (input >= 65374 && input <= 65376) {
                        if (input == 65374) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65375) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65376) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65377 && input <= 65379) {
                        if (input == 65377) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65378) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65379) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65380 && input <= 65392) {
                        // 65392 is a LETTER_MODIFIER between two LETTER_OTHER runs, and
                        // 65438..65439 are two more.
                        if (input >= 65380 && input <= 65381) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65382 && input <= 65391) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65392) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 65393 && input <= 65437) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 65438 && input <= 65508) {
                    if (input >= 65438 && input <= 65479) {
                        // 65471..65473, 65480..65481, 65488..65489, 65496..65497 and 65501..65503
                        // are holes. Each LETTER_OTHER run therefore needs its own range.
                        if (input >= 65438 && input <= 65439) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 65440 && input <= 65470) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65474 && input <= 65479) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65482 && input <= 65500) {
                        if (input >= 65482 && input <= 65487) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65490 && input <= 65495) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65498 && input <= 65500) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65504 && input <= 65507) {
                        if (input >= 65504 && input <= 65505) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65506) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65507) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (input == 65508) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 65509 && input <= 65597) {
                    if (input >= 65509 && input <= 65516) {
                        // 65511 is a hole between the currency and symbol values.
                        if (input >= 65509 && input <= 65510) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65512) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65513 && input <= 65516) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 65517 && input <= 65533) {
                        // 65519..65528 is a hole. 65529..65531 are OTHER_FORMAT and 65532..65533
                        // are SYMBOL_OTHER.
                        if (input >= 65517 && input <= 65518) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65529 && input <= 65531) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 65532 && input <= 65533) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 65536 && input <= 65594) {
                        // 65548, 65575 and 65595 are single-value holes between LETTER_OTHER runs.
                        if (input >= 65536 && input <= 65547) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65549 && input <= 65574) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65576 && input <= 65594) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65596 && input <= 65597) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                }
            } else if (input >= 65599 && input <= 67679) {
                if (input >= 65599 && input <= 65929) {
                    if (input >= 65599 && input <= 65786) {
                        if (input >= 65599 && input <= 65613) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65616 && input <= 65629) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65664 && input <= 65786) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65792 && input <= 65843) {
                        // 65795..65798 and 65844..65846 are holes.
                        if (input >= 65792 && input <= 65793) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65794) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65799 && input <= 65843) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 65847 && input <= 65912) {
                        if (input >= 65847 && input <= 65855) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65856 && input <= 65908) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 65909 && input <= 65912) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 65913 && input <= 65929) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 65930 && input <= 66369) {
                    if (input >= 65930 && input <= 66044) {
                        // 65931..65935, 65948..65999 and 66046..66175 are holes.
                        if (input == 65930) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 65936 && input <= 65947) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 66000 && input <= 66044) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 66045 && input <= 66256) {
                        if (input == 66045) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 66176 && input <= 66204) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66208 && input <= 66256) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66304 && input <= 66368) {
                        // 66335, 66340..66351 and the stretch after 66378 are holes. 66369 and
                        // 66378 are single NUMBER_LETTER values.
                        if (input >= 66304 && input <= 66334) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66336 && input <= 66339) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 66352 && input <= 66368) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 66369) {
                        return PbUnicodeGenc.NUMBER_LETTER;
                    }
                } else if (input >= 66370 && input <= 66639) {
                    if (input >= 66370 && input <= 66461) {
                        if (input >= 66370 && input <= 66377) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 66378) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 66432 && input <= 66461) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66463 && input <= 66511) {
                        if (input == 66463) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 66464 && input <= 66499) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66504 && input <= 66511) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66512 && input <= 66599) {
                        // 66560..66599 are uppercase and 66600..66639 are lowercase, two runs of
                        // 40.
                        if (input == 66512) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 66513 && input <= 66517) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 66560 && input <= 66599) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 66600 && input <= 66639) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 66640 && input <= 67679) {
                    // 66718..66719 and 66730..67583 are holes.
                    if (input >= 66640 && input <= 67589) {
                        if (input >= 66640 && input <= 66717) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66720 && input <= 66729) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 67584 && input <= 67589) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 67592 && input <= 67640) {
                        // 67590..67591, 67593, 67638 and 67641..67643 are single or short holes.
                        if (input == 67592) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67594 && input <= 67637) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67639 && input <= 67640) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 67644 && input <= 67671) {
                        // 67645..67646 and 67670 are holes.
                        if (input == 67644) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67647 && input <= 67669) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 67671) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 67672 && input <= 67679) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                }
            }
        } else if (input >= 67840 && input <= 1114109) {
            if (input >= 67840 && input <= 74867) {
                if (input >= 67840 && input <= 68115) {
                    if (input >= 67840 && input <= 67871) {
                        // 67680..67839 lies between the third and fourth top-level branches and
                        // reports not assigned.
                        if (input >= 67840 && input <= 67861) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67862 && input <= 67867) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input == 67871) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 67872 && input <= 68096) {
                        if (input >= 67872 && input <= 67897) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 67903) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 68096) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 68097 && input <= 68111) {
                        // 68100 and 68103..68107 are holes among the marks.
                        if (input >= 68097 && input <= 68099) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68101 && input <= 68102) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68108 && input <= 68111) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 68112 && input <= 68115) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 68117 && input <= 68405) {
                    if (input >= 68117 && input <= 68154) {
                        // 68116, 68120, 68148..68151 and 68155..68158 are holes.
                        if (input >= 68117 && input <= 68119) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68121 && input <= 68147) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68152 && input <= 68154) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 68159 && input <= 68184) {
                        if (input == 68159) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68160 && input <= 68167) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 68176 && input <= 68184) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 68192 && input <= 68223) {
                        if (input >= 68192 && input <= 68220) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68221 && input <= 68222) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input == 68223) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 68352 && input <= 68405) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 68409 && input <= 69807) {
                    if (input >= 68409 && input <= 68447) {
                        if (input >= 68409 && input <= 68415) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 68416 && input <= 68437) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68440 && input <= 68447) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 68448 && input <= 68680) {
                        if (input >= 68448 && input <= 68466) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68472 && input <= 68479) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 68608 && input <= 68680) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 69216 && input <= 69762) {
                        if (input >= 69216 && input <= 69246) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 69760 && input <= 69761) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 69762) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 69763 && input <= 69807) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 69808 && input <= 74867) {
                    if (input >= 69808 && input <= 69816) {
                        if (input >= 69808 && input <= 69810) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 69811 && input <= 69814) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 69815 && input <= 69816) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 69817 && input <= 69821) {
                        if (input >= 69817 && input <= 69818) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 69819 && input <= 69820) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 69821) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 69822 && input <= 74850) {
                        if (input >= 69822 && input <= 69825) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 73728 && input <= 74606) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 74752 && input <= 74850) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        }
                    } else if (input >= 74864 && input <= 74867) {
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                }
            } else if (input >= 77824 && input <= 120069) {
                if (input >= 77824 && input <= 119170) {
                    if (input >= 77824 && input <= 119078) {
                        // 78895..118783 is a large hole reported as not assigned.
                        if (input >= 77824 && input <= 78894) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 118784 && input <= 119029) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119040 && input <= 119078) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119081 && input <= 119145) {
                        // 119079..119080 is a hole before this block.
                        if (input >= 119081 && input <= 119140) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119141 && input <= 119142) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 119143 && input <= 119145) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 119146 && input <= 119162) {
                        if (input >= 119146 && input <= 119148) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119149 && input <= 119154) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 119155 && input <= 119162) {
                            // 119155..119162 are OTHER_FORMAT between the spacing and non-spacing
                            // marks.
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 119163 && input <= 119170) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 119171 && input <= 119665) {
                    if (input >= 119171 && input <= 119209) {
                        if (input >= 119171 && input <= 119172) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119173 && input <= 119179) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 119180 && input <= 119209) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119210 && input <= 119361) {
                        if (input >= 119210 && input <= 119213) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 119214 && input <= 119261) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119296 && input <= 119361) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119362 && input <= 119638) {
                        if (input >= 119362 && input <= 119364) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 119365) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119552 && input <= 119638) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119648 && input <= 119665) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                } else if (input >= 119808 && input <= 119970) {
                    // From 119808, uppercase and lowercase alternate in runs of 26. The sub-range
                    // splits follow those runs, with single-value holes at 119893, 119965,
                    // 119968..119969 and 119971..119972.
                    if (input >= 119808 && input <= 119885) {
                        if (input >= 119808 && input <= 119833) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119834 && input <= 119859) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119860 && input <= 119885) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119886 && input <= 119937) {
                        if (input >= 119886 && input <= 119892) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119894 && input <= 119911) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119912 && input <= 119937) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119938 && input <= 119967) {
                        if (input >= 119938 && input <= 119963) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 119964) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119966 && input <= 119967) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 119970) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 119973 && input <= 120069) {
                    // 119975..119976, 119981, 119994, 119996 and 120004 are single or short holes.
                    if (input >= 119973 && input <= 119989) {
                        if (input >= 119973 && input <= 119974) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119977 && input <= 119980) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119982 && input <= 119989) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119990 && input <= 120003) {
                        if (input >= 119990 && input <= 119993) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 119995) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119997 && input <= 120003) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120005 && input <= 120067) {
                        if (input >= 120005 && input <= 120015) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120016 && input <= 120041) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120042 && input <= 120067) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120068 && input <= 120069) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (input >= 120071 && input <= 120712) {
                if (input >= 120071 && input <= 120171) {
                    // 120070, 120075..120076, 120085 and 120093 are holes.
                    if (input >= 120071 && input <= 120092) {
                        if (input >= 120071 && input <= 120074) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120077 && input <= 120084) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120086 && input <= 120092) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120094 && input <= 120126) {
                        // 120122, 120127, 120133, 120135..120137 and 120145 are holes.
                        if (input >= 120094 && input <= 120119) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120120 && input <= 120121) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120123 && input <= 120126) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120128 && input <= 120144) {
                        if (input >= 120128 && input <= 120132) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120134) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120138 && input <= 120144) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120146 && input <= 120171) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120172 && input <= 120431) {
                    if (input >= 120172 && input <= 120249) {
                        if (input >= 120172 && input <= 120197) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120198 && input <= 120223) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120224 && input <= 120249) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120250 && input <= 120327) {
                        if (input >= 120250 && input <= 120275) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120276 && input <= 120301) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120302 && input <= 120327) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120328 && input <= 120405) {
                        if (input >= 120328 && input <= 120353) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120354 && input <= 120379) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120380 && input <= 120405) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120406 && input <= 120431) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120432 && input <= 120596) {
                    if (input >= 120432 && input <= 120512) {
                        // 120486..120487 is a hole. 120513 and 120539 are SYMBOL_MATH values that
                        // bracket a lowercase run.
                        if (input >= 120432 && input <= 120457) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120458 && input <= 120485) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120488 && input <= 120512) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120513 && input <= 120539) {
                        // In this stretch each run of 25 uppercase values is followed by one
                        // SYMBOL_MATH value, 25 lowercase values, another SYMBOL_MATH value and 6
                        // more lowercase values. The pattern repeats every 58 values up to 120779.
                        if (input == 120513) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120514 && input <= 120538) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120539) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120540 && input <= 120571) {
                        if (input >= 120540 && input <= 120545) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120546 && input <= 120570) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120571) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120572 && input <= 120596) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120597 && input <= 120712) {
                    if (input >= 120597 && input <= 120628) {
                        if (input == 120597) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120598 && input <= 120603) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120604 && input <= 120628) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120629 && input <= 120655) {
                        if (input == 120629) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120630 && input <= 120654) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120655) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120656 && input <= 120687) {
                        if (input >= 120656 && input <= 120661) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120662 && input <= 120686) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120687) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120688 && input <= 120712) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 120713 && input <= 1114109) {
                if (input >= 120713 && input <= 120831) {
                    if (input >= 120713 && input <= 120744) {
                        if (input == 120713) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120714 && input <= 120719) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120720 && input <= 120744) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120745 && input <= 120771) {
                        if (input == 120745) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120746 && input <= 120770) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120771) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120772 && input <= 120779) {
                        // 120778 is a lone uppercase value and 120779 a lone lowercase one.
                        // 120780..120781 are holes before the digit run.
                        if (input >= 120772 && input <= 120777) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120778) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120779) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120782 && input <= 120831) {
                        // 120782..120831 are 50 NUMBER_DECIMAL_DIGIT values.
                        return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                    }
                } else if (input >= 126976 && input <= 127310) {
                    if (input >= 126976 && input <= 127242) {
                        // 127020..127023, 127124..127231 and 127243..127247 are holes.
                        if (input >= 126976 && input <= 127019) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127024 && input <= 127123) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127232 && input <= 127242) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 127248 && input <= 127293) {
                        // The values 127281, 127293, 127295, 127298, 127302, 127319, 127327,
                        // 127353, 127359 and 127376 each return SYMBOL_OTHER on their own. The
                        // values between them are reported as not assigned.
                        if (input >= 127248 && input <= 127278) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127281) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127293) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127295 && input <= 127302) {
                        if (input == 127295) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127298) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127302) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127306 && input <= 127310) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 127319 && input <= 127560) {
                    if (input >= 127319 && input <= 127353) {
                        if (input == 127319) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127327) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127353) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127355 && input <= 127373) {
                        if (input >= 127355 && input <= 127356) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127359) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127370 && input <= 127373) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127376 && input <= 127537) {
                        if (input == 127376) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127488) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127504 && input <= 127537) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127552 && input <= 127560) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 131072 && input <= 1114109) {
                    if (input >= 131072 && input <= 177972) {
                        // 173783..173823 is a hole between two LETTER_OTHER ranges.
                        if (input >= 131072 && input <= 173782) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 173824 && input <= 177972) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 194560 && input <= 917505) {
                        if (input >= 194560 && input <= 195101) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 917505) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 917536 && input <= 917999) {
                        // 917506..917535 and 917632..917759 are holes.
                        if (input >= 917536 && input <= 917631) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 917760 && input <= 917999) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 983040 && input <= 1114109) {
                        // OTHER_PRIVATE_USE covers 983040..1048573 and 1048576..1114109.
                        // 1048574..1048575 between them report not assigned.
                        if (input >= 983040 && input <= 1048573) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        } else if (input >= 1048576 && input <= 1114109) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        }
                    }
                }
            }
        }
        // Reached by every value that no branch claims, including all gaps listed above and any
        // input below 12449.
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }

    /**
     * Returns the general category of a code point. The value is first checked by
     * PbChars.checkCodePointOk and then dispatched to one of four lookup parts by fixed ranges: up
     * to 1600, 1601..7784, 7785..12448 and 12449..1114109. The split values must match the range
     * each part expects. This method's own bounds decide which part sees a value, so moving a
     * bound without changing the parts misroutes values.
     */
    public static PbUnicodeGenc lookup(int codePoint) {
        // The check must stay first. Every branch below returns directly, so a check placed later
        // would be skipped for the values those branches handle.
        PbChars.checkCodePointOk(codePoint, "codePoint"); /* Beware of early exit, don't forget to call this */
        // No lower bound is tested here. Every value the check lets through that is at most 1600
        // goes to lookupPart1.
        if (codePoint <= 1600) {
            return lookupPart1(codePoint);
        } else if (codePoint >= 1601 && codePoint <= 7784) {
            return lookupPart2(codePoint);
        } else if (codePoint >= 7785 && codePoint <= 12448) {
            return lookupPart3(codePoint);
        } else if (codePoint >= 12449 && codePoint <= 1114109) {
            return lookupPart4(codePoint);
        }

        // Reached only for values above 1114109 that the check accepts. They are reported as
        // OTHER_NOT_ASSIGNED rather than raising an error.
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }
}

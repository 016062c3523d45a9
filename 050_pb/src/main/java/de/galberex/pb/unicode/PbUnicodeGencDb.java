package de.galberex.pb.unicode;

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
}

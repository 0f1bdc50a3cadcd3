#!/usr/bin/env python3
"""Regenerates the androidx version alignment in pom.xml (between the
'BEGIN align.py' / 'END align.py' markers). Run it after changing <dependencies>.

Why: Maven takes the NEAREST version of a transitive dependency, Gradle (for which
androidx publishes) the HIGHEST; androidx POMs also carry strict ranges like [1.7.0]
that Maven cannot reconcile, and many POMs name an AAR without <type>aar</type>, so
Maven looks for a .jar that does not exist. This script walks the POMs of the
pom's own <dependencies> (compile+runtime scope, transitively), keeps the highest
version of each groupId:artifactId, applies the constraints androidx publishes as
<dependencyManagement>, keeps a KMP root (ui) at the version of its Android
variant (ui-android), and writes
  - <dependencyManagement> entries, one per <type> the module is referenced as,
    with <exclusions> for references that name an AAR-only module as a jar;
  - <dependencies> for AAR modules that are then reachable no other way.
POMs come from ~/.m2 or from Maven Central (curl, cached in ~/.cache/align-poms).
Pure stdlib Python 3.
Usage: tools/align.py [pom.xml] [--bom g:a:v]
  A BOM (or the pom's <align.bom> property) only raises version floors, e.g. the
  Compose BOM keeps every compose module at the BOM's version."""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
CACHE = os.path.expanduser('~/.cache/align-poms')
CENTRAL = 'https://repo.maven.apache.org/maven2'
NS = '{http://maven.apache.org/POM/4.0.0}'
MANAGE = re.compile(r'^(androidx\.|org\.jetbrains\.kotlin$|org\.jetbrains\.kotlinx$|com\.google\.android\.)')

def vkey(v):
    out = []
    for p in re.split(r'[.-]', v):
        if p.isdigit(): out.append((2, int(p), 0))
        else:
            q = {'alpha': 0, 'beta': 1, 'rc': 2}.get(re.sub(r'\d+', '', p.lower()), 3)
            n = re.sub(r'\D', '', p)
            out.append((1 if q < 3 else 2, q, int(n) if n else 0))
    return out + [(1, 5, 0)]   # a release ranks above its own alpha/beta/rc

def higher(a, b): return a if b is None or (a is not None and vkey(a) > vkey(b)) else b

_cache = {}
def pom(g, a, v):
    if (g, a, v) not in _cache:
        rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
        p = f"{M2}/{rel}"
        if not os.path.exists(p):
            p = f"{CACHE}/{rel}"
        if not os.path.exists(p):
            os.makedirs(os.path.dirname(p), exist_ok=True)
            if subprocess.run(['curl', '-sfL', '-o', p, f"{CENTRAL}/{rel}"]).returncode != 0:
                sys.stderr.write(f"MISSING POM {g}:{a}:{v}\n"); _cache[(g, a, v)] = None; return None
        _cache[(g, a, v)] = ET.parse(p).getroot()
    return _cache[(g, a, v)]

def txt(e, tag, d=None):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else d

def entries(root, path):
    e = root
    for p in path.split('/'):
        e = e.find(NS + p) if e is not None else None
    return list(e) if e is not None else []

def clean(v):
    m = re.match(r'^\[([^,\]]+)(,\1)?\]$', v or '')
    return m.group(1) if m else (v or '').strip('[]()').split(',')[0]

def pair(k):
    """the KMP root of a platform artifact and back: ui <-> ui-android, x <-> x-jvm"""
    g, a = k
    for suf in ('-android', '-jvm'):
        if a.endswith(suf): return (g, a[:-len(suf)])
    return (g, a + ('-jvm' if g.startswith('org.jetbrains') else '-android'))

def deps_of(k, v):
    """[(dep key, version, type)] of compile/runtime, non-optional deps"""
    root = pom(k[0], k[1], v)
    if root is None: return [], {}, 'jar'
    props = {x.tag[len(NS):]: (x.text or '') for x in entries(root, 'properties')}
    cons = {}
    for d in entries(root, 'dependencyManagement/dependencies'):
        dv = txt(d, 'version')
        if dv and '$' not in dv: cons[(txt(d, 'groupId'), txt(d, 'artifactId'))] = clean(dv)
    out = []
    for d in entries(root, 'dependencies'):
        if txt(d, 'optional') == 'true' or txt(d, 'scope', 'compile') not in ('compile', 'runtime'): continue
        dv = txt(d, 'version')
        if dv is None or dv == 'unspecified': continue
        dv = clean(re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), v if m.group(1) == 'project.version' else m.group(0)), dv))
        if '$' in dv: continue
        out.append(((txt(d, 'groupId'), txt(d, 'artifactId')), dv, txt(d, 'type', 'jar')))
    return out, cons, txt(root, 'packaging', 'jar')

args = sys.argv[1:]
pomfile = args.pop(0) if args and not args[0].startswith('--') else 'pom.xml'
project = ET.fromstring(re.sub(r'<!-- BEGIN align\.py extra.*?<!-- END align\.py extra -->', '', open(pomfile).read(), flags=re.S))
pprops = {x.tag[len(NS):]: (x.text or '').strip() for x in entries(project, 'properties')}
floors = {}
bom = args[1] if args[:1] == ['--bom'] else pprops.get('align.bom')
if bom:
    g, a, v = bom.split(':')
    for d in entries(pom(g, a, v), 'dependencyManagement/dependencies'):
        k = (txt(d, 'groupId'), txt(d, 'artifactId'))
        floors[k] = floors[pair(k)] = txt(d, 'version')
seeds = {}   # key -> (version, type, scope)
for d in entries(project, 'dependencies'):
    if txt(d, 'version') is None or txt(d, 'scope') in ('provided', 'system', 'import'): continue
    ver = re.sub(r'\$\{([^}]+)\}', lambda m: pprops.get(m.group(1), m.group(0)), txt(d, 'version'))
    seeds[(txt(d, 'groupId'), txt(d, 'artifactId'))] = (ver, txt(d, 'type', 'jar'), txt(d, 'scope', 'compile'))

best = {k: v[0] for k, v in seeds.items()}
changed = True
while changed:
    changed, seen, constraints, stack, packaging, refs = False, set(), {}, list(seeds), {}, {}
    while stack:
        k = stack.pop()
        if k in seen: continue
        seen.add(k)
        deps, cons, packaging[k] = deps_of(k, best[k])
        for ck, cv in cons.items(): constraints[ck] = higher(cv, constraints.get(ck))
        for dk, dv, dt in deps:
            refs.setdefault(dk, set()).add((k, dt))
            if higher(dv, best.get(dk)) != best.get(dk):
                best[dk] = dv; changed = True
            stack.append(dk)
    for k in seen:
        v = higher(higher(constraints.get(k), floors.get(k)), best.get(pair(k)) if pair(k) in seen else None)
        if higher(v, best[k]) != best[k]:
            best[k] = v; changed = True

# references that name an AAR-only module (not a KMP root, which also ships a .jar)
# as a jar: Maven would look for a .jar that is not there, so exclude them on the referrer
def aar_only(k): return packaging.get(k) == 'aar' and not (pair(k) in seen and not k[1].endswith('-android'))
excl = {}
for dk, rs in refs.items():
    for rk, t in rs:
        if t == 'jar' and aar_only(dk): excl.setdefault(rk, set()).add(dk)
# <align.drop>g:a,...</align.drop>: modules left out of the graph (excluded on every referrer), e.g. a
# metadata-only Kotlin module that has no jar at the aligned version, or one that no registry serves
drop = {tuple(x.strip().split(':')) for x in pprops.get('align.drop', '').split(',') if x.strip()}
for dk in drop:
    for rk, t in refs.get(dk, ()): excl.setdefault(rk, set()).add(dk)
seen -= drop
types = {k: {t for _, t in refs.get(k, ()) if not (t == 'jar' and aar_only(k))} for k in seen}
for k, (v, t, s) in seeds.items(): types[k].add(t)
for k in seen:
    if not types[k]: types[k] = {'aar'}

def reach(roots, honour_excl):
    got, st = set(), list(roots)
    while st:
        k = st.pop()
        if k in got: continue
        got.add(k)
        st += [dk for dk, dv, dt in deps_of(k, best[k])[0] if not (honour_excl and dk in excl.get(k, ()))]
    return got
main_roots = [k for k, s in seeds.items() if s[2] in ('compile', 'runtime')]
main_needs = reach(main_roots, False)          # what the main code needs
# modules cut off by the exclusions: name them directly, in the scope that needs them
need = []
while True:
    missing = [k for k in sorted(seen) if k not in reach(list(seeds) + need, True)]
    if not missing: break
    ms = reach(list(seeds) + need, True)
    need += [k for k in missing if any(r in ms and k in excl.get(r, ()) for r, _ in refs.get(k, ()))] or missing[:1]

def dep_xml(k, v, t, scope=None, ex=()):
    s = f"<dependency><groupId>{k[0]}</groupId><artifactId>{k[1]}</artifactId><version>{v}</version>"
    if t != 'jar': s += f"<type>{t}</type>"
    if scope: s += f"<scope>{scope}</scope>"
    if ex:
        s += "<exclusions>" + ''.join(f"<exclusion><groupId>{g}</groupId><artifactId>{a}</artifactId></exclusion>" for g, a in sorted(ex)) + "</exclusions>"
    return s + "</dependency>"

mg = []
for k in sorted(seen):
    if not MANAGE.search(k[0]) and k not in excl: continue
    for t in sorted(types[k]):
        mg.append('      ' + dep_xml(k, best[k], t, ex=excl.get(k, ())))
ex = []
for k in need:
    ex.append('    ' + dep_xml(k, best[k], 'aar' if packaging.get(k) == 'aar' else 'jar', None if k in main_needs else 'test'))
for k, (v, t, s) in seeds.items():
    if higher(best[k], v) != v: sys.stderr.write(f"NOTE: {k[0]}:{k[1]} is {v} in pom.xml but the graph wants {best[k]}\n")

text = open(pomfile).read()
def put(text, name, lines):
    pat = re.compile(r'(<!-- BEGIN align\.py ' + name + r'[^>]*-->\n)(.*?)(\s*<!-- END align\.py ' + name + ' -->)', re.S)
    if not pat.search(text): sys.exit(f"no 'BEGIN align.py {name}' / 'END align.py {name}' markers in {pomfile}")
    return pat.sub(lambda m: m.group(1) + '\n'.join(lines) + '\n' + m.group(3).lstrip('\n'), text)
text = put(text, 'managed', mg)
text = put(text, 'extra', ex)
open(pomfile, 'w').write(text)
print(f"{len(mg)} managed entries, {len(ex)} extra dependencies written to {pomfile}")
